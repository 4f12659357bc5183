/*
 * Checks the helpers that SolmeTorApi relies on: mapping a locale to a language code, filtering
 * placeholder device ids, deriving and caching the device UUID, signing and joining maps, and
 * turning a pay model into a map. Each test starts the activity so the SDK and SPUtils are
 * initialized, then clears SPUtils so nothing stored during init carries over.
 */
package com.solmetor.eyu.solmetor;

import static org.junit.Assert.assertEquals;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.SPUtils;
import com.solmetor.SDKAcivity;
import com.solmetor.eyu.solmetor.constants.EyuConstants;
import com.solmetor.eyu.solmetor.entities.EyuPayModel;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules that EyuTool's calls rest on, after SDKAcivity has started the SDK. */
@RunWith(RobolectricTestRunner.class)
public class EyuToolTest {
    private SDKAcivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(SDKAcivity.class).setup().get();
        // init can store ids such as the cached UUID; clearing them lets each test set up its own
        // GPID.
        SPUtils.getInstance().clear();
    }

    @Test
    public void systemLanguageMapsLocales() {
        Locale before = Locale.getDefault();
        // Each row is language, country and expected code. zh_TW gives TCN, and es_ES, having no
        // mapping, falls back to EN.
        String[][] cases = {{"zh", "CN", "CN"}, {"zh", "TW", "TCN"}, {"in", "ID", "ID"}, {"de", "DE", "DE"}, {"es", "ES", "EN"}};
        for (String[] c : cases) {
            Locale.setDefault(new Locale(c[0], c[1]));
            assertEquals(c[0] + "_" + c[1], c[2], EyuTool.getSystemLanguage());
        }
        // The default locale is JVM-wide, so it is restored for later tests.
        Locale.setDefault(before);
    }

    @Test
    public void idFiltersDropPlaceholders() {
        // Real ids pass through unchanged; blank, all-zero and null or unknown placeholders, in
        // these letter cases, come back as "".
        assertEquals("a1b2", EyuTool.getAndroidId("a1b2"));
        for (String bad : new String[] {"", "  ", "0000000000000000", "NULL", "Unknown"}) {
            assertEquals("", EyuTool.getAndroidId(bad));
        }
        for (String bad : new String[] {" ", "00000000-0000-0000-0000-000000000000", "Null", "unknown"}) {
            // The GPID is read from SPUtils under SP_KEY_GPID, with the same kinds of placeholders
            // dropped.
            SPUtils.getInstance().put(EyuConstants.SP_KEY_GPID, bad);
            assertEquals("", EyuTool.getEyuGpid());
        }
        SPUtils.getInstance().put(EyuConstants.SP_KEY_GPID, "gp-1");
        assertEquals("gp-1", EyuTool.getEyuGpid());
    }

    @Test
    public void uuidFollowsGameIdAndIsCached() {
        SPUtils.getInstance().put(EyuConstants.SP_KEY_GPID, "gp-1");
        // The pseudo id is read once and reused in both expected values.
        String pseudo = EyuTool.getUniquePsuedoID();
        EyuHeader.gameId = "5";
        String uuid = EyuTool.getUUID(activity);
        // For game id 5, the UUID is the MD5 of the GPID followed by the pseudo id, here gp-1 plus
        // pseudo.
        assertEquals(EncryptUtils.encryptMD5ToString("gp-1" + pseudo), uuid);
        SPUtils.getInstance().put(EyuConstants.SP_KEY_GPID, "gp-2");
        // Cached under SP_KEY_UUID: a new GPID leaves the result unchanged while the cache entry
        // exists.
        assertEquals(uuid, EyuTool.getUUID(activity));

        // Removing the cache entry forces a fresh derivation.
        SPUtils.getInstance().remove(EyuConstants.SP_KEY_UUID);
        EyuHeader.gameId = "3";
        String mac = DeviceUtils.getMacAddress();
        // For game id 3, the input is the MAC address followed by the pseudo id, or just the GPID
        // gp-2 when the MAC is empty, because the concatenation sits only on the ternary's false
        // side.
        assertEquals(EncryptUtils.encryptMD5ToString(mac.isEmpty() ? "gp-2" : mac + pseudo), EyuTool.getUUID(activity));
    }

    @Test
    public void signsAndJoinsInKeyOrder() throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("b", "2");
        map.put("a", "1");
        // Keys are sorted whatever the insertion order, giving a=1&b=2&, and the salt is appended
        // before hashing.
        assertEquals(EncryptUtils.encryptMD5ToString("a=1&b=2&" + EyuConstants.SIGN_SALT), EyuTool.sign(map));
        // The FAQ sign hashes only the values in key order, 1 then 2, in lower case.
        assertEquals(EncryptUtils.encryptMD5ToString("12").toLowerCase(), EyuTool.signWithFAQ(map));
        assertEquals("a=1&b=2", EyuTool.mapToStringWithNoKey(map));
        JSONObject json = new JSONObject(EyuTool.mapToJson(map));
        // mapToJson keeps both entries and adds nothing, so the length is 2.
        assertEquals("1|2|2", json.getString("a") + "|" + json.getString("b") + "|" + json.length());
    }

    @Test
    public void payModelMapsEveryField() {
        HashMap<String, String> order = new HashMap<>();
        // One entry per EyuPayModel field, each with a distinct value so any mix-up shows.
        for (String key : new String[] {"cp_order_id", "role_id", "role_level", "role_name", "pay_code", "item_id",
                "server_id", "user_id", "ext", "item_name"}) {
            order.put(key, key + "-value");
        }
        EyuPayModel model = new EyuPayModel();
        model.setPayModelWithMap(order);
        Map<String, Object> fields = EyuTool.obj2Map(model);
        // An equal count shows that obj2Map reads exactly the ten declared fields.
        assertEquals(order.size(), fields.size());
        for (String key : order.keySet()) {
            // Keys come back upper-cased, e.g. cp_order_id as CP_ORDER_ID, which is the name the
            // pay form carries.
            assertEquals(key + "-value", fields.get(key.toUpperCase()));
        }
    }
}
