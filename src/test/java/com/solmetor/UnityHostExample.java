/*
 * Runs every public EyuHWUtil call once against a local server and prints what reached Unity and
 * which pages opened, asserting nothing. The server is started before the activity so its base URL
 * is live when onCreate initializes the SDK, and the finally block stops it even if a call throws.
 */
package com.solmetor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solmetor.ad_demo.R;
import com.solmetor.server.SolmeTorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The Unity game's part: starts the app and calls each public method of EyuHWUtil once, as the game's C# would. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        SolmeTorServer.start(RuntimeEnvironment.getApplication().getString(R.string.solmetor_base_url));
        try {
            SDKAcivity activity = Robolectric.buildActivity(SDKAcivity.class).setup().get();
            // init ran in onCreate, so these read values set there.
            System.out.println("GetHealthTips: " + EyuHWUtil.GetHealthTips());
            System.out.println("GetGoogleAdvertisingId: " + EyuHWUtil.GetGoogleAdvertisingId());
            EyuHWUtil.autoLogin();
            // Waits for the login answer, so the user center has a name to show and the click
            // below has stored data to clear.
            settle();
            EyuHWUtil.userCenter();
            // button1 is the AlertDialog's positive button, here the switch-account action.
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            EyuHWUtil.appsflyerUpLoad("{\"eventName\":\"level_up\",\"eventValues\":{\"level\":\"5\"}}");
            EyuHWUtil.openFAQPage("{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":\"s1\",\"lang\":\"EN\"}");
            EyuHWUtil.openStrategyWeb("{\"serverId\":\"s1\",\"serverName\":\"One\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
                    + "\"roleLevel\":\"12\",\"vipLevel\":\"2\",\"language\":\"EN\"}");
            // The strategy page needs a server round trip before it opens.
            settle();
            EyuHWUtil.openActivityWeb("https://example.com/event");
            EyuHWUtil.openSDKURL("sdkurl_1");
            EyuHWUtil.openSDKURL("sdkurl_2");
            EyuHWUtil.openSDKURL("https://example.com/help");
            EyuHWUtil.GetPrivacyURL();
            EyuHWUtil.GetProtocolURL();
            EyuHWUtil.requireItemPrice("[\"gem_60\",\"gem_300\",\"vip_month\"]");
            EyuHWUtil.requireItemPriceSubscription("[\"vip_month\",\"gem_60\"]");
            // Paying is never enabled here, so this charge is answered unpaid.
            EyuHWUtil.requestSDKCharge("{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"12\",\"serverId\":\"s1\","
                    + "\"productId\":\"gem_60\",\"cpOrderId\":\"cp-1\",\"remark\":\"\",\"productName\":\"60 gems\",\"uid\":\"100001\"}");
            settle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                System.out.println("to Unity: " + item.msg);
            }
            // Drains the started intents in order until none is left.
            for (Intent page; (page = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("page opened: " + page.getDataString());
            }
        } finally {
            SolmeTorServer.stop();
        }
    }

    /**
     * About one second in all: 100 rounds of 10 ms, idling the main looper each time so UI-thread
     * callbacks run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
