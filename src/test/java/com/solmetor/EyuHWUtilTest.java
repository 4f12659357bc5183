/*
 * Drives the SDK's public calls from the game's side against a local HTTP server that is started
 * at the base URL before each test and stopped after it. What reached Unity is read back from log
 * lines, and opened pages from started-activity intents. Requests finish on a background thread,
 * so tests poll with await, which keeps idling the main looper so UI-thread callbacks get to run.
 * The server keeps one uid per device id across calls, which the login test relies on.
 */
package com.solmetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.solmetor.ad_demo.R;
import com.solmetor.eyu.solmetor.EyuHeader;
import com.solmetor.eyu.solmetor.EyuTool;
import com.solmetor.server.SolmeTorServer;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The game's calls, through SDKAcivity and the server stand-in; what reached Unity is read from the log. */
@RunWith(RobolectricTestRunner.class)
public class EyuHWUtilTest {
    /**
     * The JSON lacks its closing brace, so each test appends either "}" or a uid field plus "}".
     */
    private static final String CHARGE = "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"3\",\"serverId\":\"s1\","
            + "\"productId\":\"gem_60\",\"cpOrderId\":\"cp-1\",\"remark\":\"x\",\"productName\":\"60 gems\"";
    private SDKAcivity activity;
    private String base;

    @Before
    public void start() throws Exception {
        // setup runs onCreate, which initializes the SDK before each test.
        activity = Robolectric.buildActivity(SDKAcivity.class).setup().get();
        base = activity.getString(R.string.solmetor_base_url);
        SolmeTorServer.start(base);
    }

    @After
    public void stop() {
        SolmeTorServer.stop();
    }

    /**
     * Unity lines look like "SDKManager.<method>: <data>". 13 is the length of "SDKManager." (11)
     * plus ": " (2), so for loginSuccess the prefix is 25 characters and substring(25) is the
     * payload. Returns the first match, or null.
     */
    private static String message(String method) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("SDKManager." + method + ": ")) {
                return item.msg.substring(method.length() + 13);
            }
        }
        return null;
    }

    /**
     * Calls the probe first, then up to 500 rounds of a 10 ms sleep and a main-looper idle, about
     * 5 s in all; null means not yet. On timeout the error lists what Unity got.
     */
    private static <T> T await(Callable<T> probe) throws Exception {
        for (int i = 0; i < 500; i++) {
            T found = probe.call();
            if (found != null) {
                return found;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("timed out; Unity got " + ShadowLog.getLogsForTag("Unity"));
    }

    private String awaitMessage(final String method) throws Exception {
        return await(() -> message(method));
    }

    /**
     * The next started activity's data string is the opened URL; each call consumes one intent.
     */
    private String page() throws Exception {
        return await(() -> shadowOf(activity).getNextStartedActivity()).getDataString();
    }

    @Test
    public void startAnswersAndGivesHealthTips() {
        // The init answer is logged under this tag with device_id in it; game id "3" comes from
        // the resource.
        assertTrue(ShadowLog.getLogsForTag("SDK 初始化成功 ").get(0).msg.contains("device_id"));
        assertEquals("3", EyuHeader.gameId);
        assertEquals(activity.getString(R.string.healthtips1) + "|" + activity.getString(R.string.healthtips2),
                EyuHWUtil.GetHealthTips());
    }

    @Test
    public void autoLoginMovesTokenUpAndKeepsUid() throws Exception {
        EyuHWUtil.autoLogin();
        JSONObject first = new JSONObject(awaitMessage("loginSuccess"));
        // Cleared so the second await cannot find the first login's message.
        ShadowLog.clear();
        EyuHWUtil.autoLogin();
        JSONObject second = new JSONObject(awaitMessage("loginSuccess"));
        // The data object carries no gameToken. Each login gets a fresh top-level token, while the
        // server keeps one uid per device id.
        assertFalse(first.getJSONObject("data").has("gameToken"));
        assertNotEquals(first.getString("gameToken"), second.getString("gameToken"));
        assertEquals(first.getJSONObject("data").getString("uid"), second.getJSONObject("data").getString("uid"));
    }

    @Test
    public void autoLoginFailsWithoutServer() throws Exception {
        // With no server, the post throws, and the failure reaches Unity as loginfail carrying
        // msg.
        SolmeTorServer.stop();
        EyuHWUtil.autoLogin();
        assertTrue(new JSONObject(awaitMessage("loginfail")).has("msg"));
        // Restarted so the @After step stops a running server, as in every other test.
        SolmeTorServer.start(base);
    }

    @Test
    public void switchAccountForgetsLogin() throws Exception {
        // Logs in first so there is a stored user name for the dialog to show.
        EyuHWUtil.autoLogin();
        awaitMessage("loginSuccess");
        EyuHWUtil.userCenter();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(EyuTool.getUserLoginName()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets any work posted by the click run before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        // message returns "" rather than null, so switchAccount reached Unity with an empty
        // payload.
        assertEquals("", message("switchAccount"));
        // The concatenation is "" only if both the stored login info and the stored name are empty
        // after the switch.
        assertEquals("", EyuTool.getUserLoginInfo() + EyuTool.getUserLoginName());
    }

    @Test
    public void appsflyerUpLoadReportsEvent() throws Exception {
        AppsFlyerLib.getInstance().setDebugLog(true);
        // This malformed JSON must send no event; a second sendTrackingWithEvent line would break
        // the exact match below.
        EyuHWUtil.appsflyerUpLoad("{\"eventName\":\"bad\"");
        EyuHWUtil.appsflyerUpLoad("{\"eventName\":\"level_up\",\"eventValues\":{\"level\":\"5\"}}");
        // Collects every AppsFlyer debug line (enabled by setDebugLog above) that reports a sent
        // event.
        String events = await(() -> {
            String all = "";
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer_6.13.0")) {
                all += item.msg.contains("sendTrackingWithEvent: ") ? item.msg : "";
            }
            return all.isEmpty() ? null : all;
        });
        assertEquals("[Other] ******* sendTrackingWithEvent: level_up", events);
    }

    @Test
    public void urlsOpenAndReachUnity() throws Exception {
        // sdkurl_1 and sdkurl_2 map to the privacy and protocol pages; any other text is opened as
        // given.
        EyuHWUtil.openSDKURL("sdkurl_1");
        assertEquals(base + "privacy", page());
        EyuHWUtil.openSDKURL("sdkurl_2");
        assertEquals(base + "protocol", page());
        EyuHWUtil.openSDKURL("https://example.com/help");
        assertEquals("https://example.com/help", page());
        EyuHWUtil.openActivityWeb("https://example.com/event");
        assertEquals("https://example.com/event", page());
        EyuHWUtil.GetPrivacyURL();
        EyuHWUtil.GetProtocolURL();
        // Read without waiting, so these answers are expected to reach Unity during the calls
        // themselves.
        assertEquals(base + "privacy", message("onGetPrivacyURL"));
        assertEquals(base + "protocol", message("onGetProtocolURL"));
    }

    @Test
    public void faqPageIsSigned() throws Exception {
        EyuHWUtil.openFAQPage("{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":\"s1\",\"lang\":\"EN\"}");
        // Uri parsing decodes the query values back to plain text before they are signed again.
        Uri uri = Uri.parse(page());
        HashMap<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        // sign is taken out first because it was computed over the other parameters only.
        String sign = params.remove("sign");
        assertEquals("r1", params.get("role_id"));
        assertEquals(EyuTool.signWithFAQ(params), sign);
    }

    @Test
    public void strategyWebOpensConfiguredUrl() throws Exception {
        // The server answers with one activity URL built from the server id, role id and language,
        // and that URL is opened.
        EyuHWUtil.openStrategyWeb("{\"serverId\":\"s7\",\"serverName\":\"Seven\",\"roleId\":\"r9\",\"roleName\":\"Hero\","
                + "\"roleLevel\":\"12\",\"vipLevel\":\"2\",\"language\":\"FR\"}");
        assertEquals(base + "activity?server_id=s7&role_id=r9&language=FR", page());
        // A blank server id gets an empty list; the test waits until that answer is logged under
        // SDKAcivity.TAG, then checks that no page was opened.
        EyuHWUtil.openStrategyWeb("{\"serverId\":\"\",\"serverName\":\"\",\"roleId\":\"r9\",\"roleName\":\"Hero\","
                + "\"roleLevel\":\"12\",\"vipLevel\":\"2\",\"language\":\"FR\"}");
        await(() -> ShadowLog.getLogsForTag(SDKAcivity.TAG).stream()
                .filter(item -> item.msg.contains("\"data\":[]")).findFirst().orElse(null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void itemPricesListOnlyAskedProductsOfTheirType() throws Exception {
        // Both calls ask for the same three ids. Only gem_60 is in-app and only vip_month is a
        // subscription, and nope is unknown, so each list has one entry.
        EyuHWUtil.requireItemPrice("[\"gem_60\",\"vip_month\",\"nope\"]");
        JSONArray inApp = new JSONObject(awaitMessage("requireItemPriceSuccess")).getJSONArray("data");
        // Cleared so the second await does not return the in-app answer.
        ShadowLog.clear();
        EyuHWUtil.requireItemPriceSubscription("[\"gem_60\",\"vip_month\",\"nope\"]");
        JSONArray subs = new JSONObject(awaitMessage("requireItemPriceSuccess")).getJSONArray("data");
        assertEquals(1, inApp.length());
        assertEquals("gem_60", inApp.getJSONObject(0).getString("productId"));
        assertEquals(1, subs.length());
        assertEquals("vip_month", subs.getJSONObject(0).getString("productId"));
    }

    @Test
    public void chargeIsUnpaidUntilTheStoreIsSetToPay() throws Exception {
        EyuHWUtil.requestSDKCharge(CHARGE + "}");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Without a uid, nothing at all reaches Unity within 300 ms.
        assertEquals("[]", ShadowLog.getLogsForTag("Unity").toString());
        EyuHWUtil.requestSDKCharge(CHARGE + ",\"uid\":\"100001\"}");
        // A server not set to pay answers code 2, and its msg starting with "unpaid" is what
        // reaches Unity.
        assertTrue(awaitMessage("chargeFail").startsWith("unpaid"));
        SolmeTorServer.setPaying(true);
        EyuHWUtil.requestSDKCharge(CHARGE + ",\"uid\":\"100001\"}");
        // A successful charge reaches Unity with empty text.
        assertEquals("", awaitMessage("chargeSuccess"));
    }
}
