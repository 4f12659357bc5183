/*
 * Static helpers for the SDK: device and locale lookups, a persistent device identifier, parameter
 * strings and MD5 signatures built over sorted keys, reflection-based object-to-map conversion,
 * event forwarding to AppsFlyer, and a loading dialog and toasts. Stored values go through blankj
 * SPUtils, and getUUID computes its identifier once and then serves the cached copy. showLoading
 * and hideLoading share the static dialog field and do nothing unless SolmeTorApi.isNeedLoading is
 * set.
 */
package com.solmetor.eyu.solmetor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.constants.EyuConstants;
import com.solmetor.eyu.solmetor.dialogs.EyuAlertDialog;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;
import com.solmetor.eyugame.solmetor.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class EyuTool {
    public static final String TAG = "SolmeTor-EyuTool";

    /**
     * Shared by showLoading, which replaces it, and hideLoading, which calls it directly, so a
     * showLoading call must have set it first.
     */
    public static EyuAlertDialog mEyuAlertDialog = null;

    /**
     * Opens the path with an ACTION_VIEW intent; any exception from starting the activity is
     * printed and swallowed.
     */
    public static void downloadwebview(Context cx, String path) {
        try {
            //将可能出错的代码放到try里
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri =  Uri.parse(path);
            intent.setData(uri);
            cx.startActivity(intent);
         } catch (Exception e) {
            e.printStackTrace();
         }
    }
    /**
     * Concatenates the device model, the 32 hex digits of a random UUID without dashes, and the
     * current epoch millis, so each call differs; getUUID caches the result to keep it stable.
     */
    public static String eyuRandomUUid() {

        StringBuffer edId = new StringBuffer();
        UUID uuid = UUID.randomUUID();
        edId.append(DeviceUtils.getModel())
                .append(uuid.toString().replace("-", ""))
                .append(System.currentTimeMillis());
        return edId.toString();
    }

    /**
     * Returns androidId only if it is non-empty, not blank, not the fixed value compared here, and
     * not "null" or "unknown" in any letter case; otherwise returns "". A null input is safe
     * because isEmpty is checked first and && short-circuits.
     */
    public static String getAndroidId(String androidId){
        if (!TextUtils.isEmpty(androidId) && !"0000000000000000".equals(androidId) && !"null".equals(androidId.toLowerCase()) && !"unknown".equals(androidId.toLowerCase())
                && !TextUtils.isEmpty(androidId.trim())) {
            return androidId;
        }
        return "";
    }

    public static String getAppsFlysDeviceId(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    public static String getCountry(Activity activity) {
        return activity.getResources().getConfiguration().locale.getCountry();
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Applies the same filter to the stored SP_KEY_GPID value, which defaults to "" when absent.
     */
    public static String getEyuGpid() {
        String EyuGpid = SPUtils.getInstance().getString(EyuConstants.SP_KEY_GPID, "");
        if (!TextUtils.isEmpty(EyuGpid) && !TextUtils.isEmpty(EyuGpid.trim()) && !"00000000-0000-0000-0000-000000000000".equals(EyuGpid) && !"null".equals(EyuGpid.toLowerCase()) && !"unknown".equals(EyuGpid.toLowerCase())) {
            return EyuGpid;
        }
        return "";
    }

    /**
     * Applies the same filter to EyuHeader.oaid with the test inverted, returning "" on any
     * rejected value.
     */
    public static String getEyuOaid() {
        String Eyuoaid = EyuHeader.oaid;
        if (TextUtils.isEmpty(Eyuoaid) || "00000000-0000-0000-0000-000000000000".equals(Eyuoaid) || "null".equals(Eyuoaid.toLowerCase()) || "unknown".equals(Eyuoaid.toLowerCase())
                || TextUtils.isEmpty(Eyuoaid.trim())) {
            return "";
        }
        return Eyuoaid;
    }

    public static String getSystemCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Maps the default locale to the SDK's language code. For Chinese, locale strings starting
     * "zh_CN" give "CN" and other "zh_" variants give "TCN", e.g. zh_TW gives "TCN". The twelve
     * listed codes pass through uppercased. "IN", the legacy Java code for Indonesian, becomes
     * "ID". Everything else, and any exception, gives "EN".
     */
    public static String getSystemLanguage() {
        String Language = "EN";
        try {
            String lag = Locale.getDefault().getLanguage().toUpperCase();
            if ("ZH".equals(lag)) {
                //ZH
                String lagtag = Locale.getDefault().toString();
                if (lagtag.startsWith("zh_CN")) {
                    // zh_CN
                    Language = "CN";
                } else if (lagtag.startsWith("zh_")) {
                    Language = "TCN";
                } else {
                    // Reached only for a bare Chinese locale with no region, such as "zh", and
                    // returns "ZH".
                    Language = lag;
                }
            } else if ("DE".equals(lag) || "EN".equals(lag) || "FR".equals(lag) || "IT".equals(lag) || "PL".equals(lag)
                    || "HI".equals(lag) || "PT".equals(lag) || "TH".equals(lag) || "TR".equals(lag) || "JA".equals(lag)
                    || "KO".equals(lag) || "RU".equals(lag)) {
                Language = lag;
            } else if ("IN".equals(lag)) {
                Language = "ID";
            } else {
                Language = "EN";
            }
        } catch (Exception e) {
            Language = "EN";
        }
        return Language;
    }

    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getTimeStame() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Returns the cached identifier when one is stored, since SPUtils yields "" when absent.
     * Otherwise it builds a source string from device values, hashes it with MD5 and caches the
     * hash, so later calls never recompute it even if those values change.
     */
    public static String getUUID(Context context) {
        String uuid = SPUtils.getInstance().getString(EyuConstants.SP_KEY_UUID);
        if (!uuid.equals("")) {
            return uuid;
        }
        //通过 DeviceUtils 获取 androidId 和 mac 地址
        String androidID = getAndroidId(DeviceUtils.getAndroidID());
        String macAddress = DeviceUtils.getMacAddress();
        //拼接字符串
        StringBuffer uniqueID = new StringBuffer();

        // For game ids "3" and "1", the Android id plus MAC plus pseudo id is used when either
        // exists. Otherwise the raw stored gpid plus oaid is used, and a random id only when both
        // of those are empty.
        if ("3".equals(EyuHeader.gameId) || "1".equals(EyuHeader.gameId)) {
            if (TextUtils.isEmpty(androidID) && TextUtils.isEmpty(macAddress)) {
                String tmpgpId = SPUtils.getInstance().getString(EyuConstants.SP_KEY_GPID);
                String tmpoaid = getEyuOaid();
                if (TextUtils.isEmpty(tmpgpId) && TextUtils.isEmpty(tmpoaid)) {
                    uniqueID.append(eyuRandomUUid());
                } else {
                    uniqueID.append(tmpgpId).append(tmpoaid);
                }

            } else {
                uniqueID.append(androidID).append(macAddress).append(getUniquePsuedoID());
            }


        } else {
            // For other games the order is filtered Android id, then filtered gpid, then MAC
            // address, each followed by the pseudo id, and a random id as the last resort.
            if (TextUtils.isEmpty(androidID)) {
                String gpid = getEyuGpid();
                if (TextUtils.isEmpty(gpid)) {
                    if (TextUtils.isEmpty(macAddress)) {
                        uniqueID.append(eyuRandomUUid());
                    } else {
                        uniqueID.append(macAddress).append(getUniquePsuedoID());
                    }

                } else {
                    uniqueID.append(gpid).append(getUniquePsuedoID());
                }
            } else {
                uniqueID.append(androidID).append(getUniquePsuedoID());
            }


        }

        String uniqueID_s = uniqueID.toString();
        // Hashing gives a fixed-length value whatever the source length.
        uniqueID_s = EncryptUtils.encryptMD5ToString(uniqueID_s);
        //缓存起来
        SPUtils.getInstance().put(EyuConstants.SP_KEY_UUID, uniqueID_s);
        return uniqueID_s;
    }

    /**
     * Builds "35" followed by one digit per Build field, each being that field's length mod 10, so
     * 13 fields give a 15-character string; for example, a BOARD of length 12 contributes 2. The
     * UUID uses that string's hash as its high bits and the serial's hash as its low bits, so the
     * same device yields the same result.
     */
    public static String getUniquePsuedoID() {
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) +
                (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) +
                (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

        String serial = null;
        try {
            // Read reflectively; if the field is missing or null, the exception is caught and the
            // literal "serial" is hashed instead.
            serial = Build.class.getField("SERIAL").get(null).toString();

            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            // 取不到序列号时使用固定值
            serial = "serial";
        }

        // Finally, combine the values we have found by using the UUID class to
        // create a unique identifier
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    public static String getUserLoginInfo() {
        return SPUtils.getInstance().getString("EYU_USER_DATA");
    }

    public static String getUserLoginName() {
        return SPUtils.getInstance().getString(EyuConstants.SP_KEY_USER_NAME);
    }

    /**
     * Posts the hide to the UI thread, since dialogs must be touched there; it does nothing when
     * isNeedLoading is false.
     */
    public static void hideLoading(final Activity activity) {
        if (SolmeTorApi.isNeedLoading) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEyuAlertDialog.hide();
                }
            });

        }
    }

    /**
     * Logs each key and value run together without a separator, then returns the JSONObject
     * serialization of the map.
     */
    public static String mapToJson(HashMap<String, String> map) {
        JSONObject jsonObject = new JSONObject(map);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            ClientLog.showLogI(entry.getKey() + entry.getValue());
        }

        return jsonObject.toString();
    }

    /**
     * Builds sorted "key=value" pairs joined by "&", e.g. {b=2, a=1} gives "a=1&b=2", with null
     * values written as "null". An empty map makes substring(0, -1) throw
     * StringIndexOutOfBoundsException.
     */
    public static String mapToStringWithNoKey(HashMap<String, String> map) {
        if (map == null) {
            return null;
        }
        List<String> keys = new ArrayList<>(map.keySet());
        // key升序排序
        Collections.sort(keys);
        String key;
        String value;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < keys.size(); i++) {
            key = keys.get(i);
            Object val = map.get(key);
            value = String.valueOf(val);
            buffer.append(key + "=" + value + "&");
        }
        return buffer.substring(0, buffer.length() - 1);
    }

    /**
     * Reads every field declared by the runtime class itself, excluding superclasses but including
     * static fields, into a map keyed by the uppercased name; for example, field userId becomes
     * "USERID". Null values are kept as null entries. Access is forced open for the read and
     * restored after it.
     */
    public static Map<String, Object> obj2Map(Object model) {
        Map<String, Object> map = new HashMap<String, Object>();
        // 获取f对象对应类中的所有属性域
        Field[] fields = model.getClass().getDeclaredFields();
        for (int i = 0, len = fields.length; i < len; i++) {
            String varName = fields[i].getName().toUpperCase();
            boolean accessFlag = fields[i].isAccessible(); // 获取原来的访问控制权限
            fields[i].setAccessible(true); // 修改访问控制权限
            // 获取在对象f中属性fields[i]对应的对象中的变量
            try {
                Object o = fields[i].get(model);
                if (o != null) {
                    map.put(varName, o);
                } else {
                    map.put(varName, null);
                }

                fields[i].setAccessible(accessFlag); // 恢复访问控制权限
            } catch (IllegalArgumentException | IllegalAccessException ex) {
                ex.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Catching NoClassDefFoundError keeps a missing AppsFlyer library at runtime from crashing the
     * caller; every failure is silently dropped.
     */
    public static void reportToAppsFly(Context context, String eventName, HashMap eventValues) {
        try {
            AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues);
            //第一个参数是上下文对象，第二个参数是事件名称，第三个参数是事件详情
        } catch (Exception | NoClassDefFoundError e) {
        }
    }

    /**
     * On the UI thread, dismisses any previous dialog before creating the new one, so only one
     * loading dialog is ever shown.
     */
    public static void showLoading(final Activity activity, final String msg) {
        if (SolmeTorApi.isNeedLoading) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEyuAlertDialog != null) {
                        mEyuAlertDialog.dismiss();
                    }
                    mEyuAlertDialog = new EyuAlertDialog(activity, msg, true);
                    mEyuAlertDialog.show();
                }
            });
        }
    }

    /**
     * Builds the same sorted "a=1&b=2" string as mapToStringWithNoKey, appends "&" and
     * EyuConstants.SIGN_SALT, and returns its MD5. Keys, values and order must match the receiving
     * side exactly, or the signature will differ. An empty map throws for the same substring
     * reason.
     */
    public static String sign(HashMap<String, String> dicParams) {
        if (dicParams == null) {
            return null;
        }
        List<String> keys = new ArrayList<>(dicParams.keySet());
        // key升序排序
        Collections.sort(keys);
        String key;
        String value;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < keys.size(); i++) {
            key = keys.get(i);
            Object val = dicParams.get(key);
            value = String.valueOf(val);
            buffer.append(key + "=" + value + "&");
        }
        // 拼接上密钥
        String aft = buffer.substring(0, buffer.length() - 1) + "&" + EyuConstants.SIGN_SALT;
        String sign = EncryptUtils.encryptMD5ToString(aft);
        // In debug mode, prints the unsalted parameter string and the resulting signature.
        if (SolmeTorApi.isDebug) {
            System.out.println("参数签名前: " + buffer.substring(0, buffer.length() - 1));
            System.out.println("参数签名后: " + sign);
        }
        return sign;
    }

    /**
     * Concatenates only the values in ascending key order, with no keys or separators, then
     * returns the lowercase MD5; for example, {b="2", a="1"} hashes "12".
     */
    public static String signWithFAQ(HashMap<String, String> dicParams) {
        if (dicParams == null) {
            return null;
        }
        List<String> keys = new ArrayList<>(dicParams.keySet());
        // key升序排序
        Collections.sort(keys);
        String key;
        String value;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < keys.size(); i++) {
            key = keys.get(i);
            Object val = dicParams.get(key);
            value = String.valueOf(val);
            buffer.append(value);
        }
        return EncryptUtils.encryptMD5ToString(buffer.toString()).toLowerCase();
    }

    /**
     * Logs the SDK version read from the sdk_version string resource.
     */
    public static void testSolmeTor(Activity activity) {
        ClientLog.showLogI("SolmeTor-VERSION:" + activity.getString(R.string.sdk_version));
    }

    /**
     * Returns silently on a null context or an empty message; is_long chooses LENGTH_LONG over
     * LENGTH_SHORT.
     */
    public static void toast(Context context, String msg, boolean is_long) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (is_long) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
