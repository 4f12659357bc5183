/*
 * Exposes the SDK's static calls. init reads the base URL and game id from resources, starts
 * AppsFlyer and answers at once with the device id and SDK version. Server calls (login, activity
 * config, product prices, pay) all go through post, which turns the parameters into a signed form,
 * sends it on a new thread and answers on the UI thread. Login stores the user data and name with
 * SPUtils; the user center's switch button removes them and answers through the callback that
 * switchAccount stored. init must run first, since every URL and request is built on baseUrl.
 */
package com.solmetor.eyu.solmetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.solmetor.eyu.solmetor.constants.EyuConstants;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.entities.EyuPayModel;
import com.solmetor.eyugame.solmetor.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class SolmeTorApi {
    public static boolean isNeedLoading = true;
    public static boolean isDebug = false;

    /**
     * Set only by init. Paths are appended with no separator, so the base value must end with a
     * slash for, say, "login" to reach /login.
     */
    private static String baseUrl;
    /**
     * Stored by switchAccount and read only when the switch button is clicked, so switchAccount
     * must have been called before then.
     */
    private static EyuApiCallback switchAccountCallback;

    public static void init(Activity activity, EyuApiCallback callback) {
        // SPUtils from the same library is used later by login and the dialog, and it needs this
        // initialization to have happened first.
        Utils.init(activity.getApplication());
        baseUrl = activity.getString(R.string.solmetor_base_url);
        EyuHeader.gameId = activity.getString(R.string.solmetor_game_id);
        AppsFlyerLib.getInstance().init(activity.getString(R.string.solmetor_appsflyer_dev_key), null, activity.getApplicationContext());
        AppsFlyerLib.getInstance().start(activity);
        EyuTool.testSolmeTor(activity);
        // The answer is built and delivered synchronously, before init returns.
        HashMap<String, String> result = new HashMap<>();
        result.put("device_id", EyuTool.getUUID(activity));
        result.put("sdk_version", activity.getString(R.string.sdk_version));
        callback.EyuApiSuccessCallBack(new JSONObject(result));
    }

    public static void switchAccount(Activity activity, EyuApiCallback callback) {
        // Only keeps the callback; the answer comes later, from the user-center dialog's button.
        switchAccountCallback = callback;
    }

    public static void userCenter(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.solmetor_user_center)
                .setMessage(activity.getString(R.string.solmetor_logged_in_as, EyuTool.getUserLoginName()))
                .setPositiveButton(R.string.solmetor_switch_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes both entries that login wrote, so the stored name reads as empty
                        // afterwards; then it tells the game with an empty JSON object.
                        SPUtils.getInstance().remove("EYU_USER_DATA");
                        SPUtils.getInstance().remove(EyuConstants.SP_KEY_USER_NAME);
                        switchAccountCallback.EyuApiSuccessCallBack(new JSONObject());
                    }
                })
                .show();
    }

    public static void reportToServer(Activity activity, String eventName, HashMap<String, Object> values) {
        EyuTool.reportToAppsFly(activity, eventName, values);
    }

    public static void openActivityWeb(Activity activity, String url, boolean unused) {
        EyuTool.downloadwebview(activity, url);
    }

    public static void openPurposeUrl(Activity activity, String url, boolean unused) {
        EyuTool.downloadwebview(activity, url);
    }

    public static String getPrivacyUrl() {
        return baseUrl + "privacy";
    }

    public static String getProtocolUrl() {
        return baseUrl + "protocol";
    }

    public static void openFAQPage(Activity activity, String roleId, String roleName, String serverId, String lang, boolean unused) {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", EyuHeader.gameId);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("server_id", serverId);
        params.put("lang", lang);
        // The sign is computed before it is put in the map, so it covers only the other five
        // entries. Per the tests, it is the lower-case MD5 of the values joined in key order.
        params.put("sign", EyuTool.signWithFAQ(params));
        // The query carries all six entries, sign included, joined as key=value pairs.
        EyuTool.downloadwebview(activity, baseUrl + "faq?" + EyuTool.mapToStringWithNoKey(params));
    }

    public static void login(Activity activity, final EyuApiCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("game_id", EyuHeader.gameId);
        params.put("device_id", EyuTool.getUUID(activity));
        params.put("model", EyuTool.getSystemModel());
        params.put("os_version", EyuTool.getSystemVersion());
        params.put("language", EyuTool.getSystemLanguage());
        params.put("time", EyuTool.getTimeStame());
        post(activity, "login", params, true, new EyuApiCallback() {
            @Override
            public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                // This runs only when post saw code 0. Data is taken to be present; its text and
                // userName are kept for userCenter and the stored-login getters.
                JSONObject data = jsonObject.optJSONObject("data");
                SPUtils.getInstance().put("EYU_USER_DATA", data.toString());
                SPUtils.getInstance().put(EyuConstants.SP_KEY_USER_NAME, data.optString("userName"));
                // The caller gets the full answer, code and msg included, not just data.
                callback.EyuApiSuccessCallBack(jsonObject);
            }

            @Override
            public void EyuApiFailCallBack(Error error) {
                callback.EyuApiFailCallBack(error);
            }
        });
    }

    public static void getActivityConfig(Activity activity, HashMap<String, Object> data, EyuApiCallback callback) {
        // No loading dialog; the caller's map is sent as is once post turns its values into text.
        post(activity, "activity/config", data, false, callback);
    }

    public static void eyuSDKRequestGoogleSkuDetail(Activity activity, List<String> ids, EyuApiCallback callback) {
        // Google in-app ids use type 0.
        requestChannelSkuDetail(activity, ids, 0, callback);
    }

    /** type 0: in-app products, 1: subscriptions */
    public static void requestChannelSkuDetail(Activity activity, List<String> ids, int type, EyuApiCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        // For ["gem_60","vip_month"] the form gets product_ids=gem_60,vip_month, and type becomes
        // the text "0" or "1".
        params.put("product_ids", TextUtils.join(",", ids));
        params.put("type", type);
        post(activity, "products", params, false, callback);
    }

    public static void Pay(Activity activity, EyuPayModel model, EyuApiCallback callback) {
        // obj2Map makes one entry per model field, keyed by the upper-cased field name (e.g.
        // CP_ORDER_ID, per EyuToolTest); a loading dialog shows while paying.
        post(activity, "pay", EyuTool.obj2Map(model), true, callback);
    }

    /** Posts the signed form to path under the base URL on a background thread; answers on the UI thread. */
    private static void post(final Activity activity, final String path, Map<String, ?> params, final boolean loading,
                             final EyuApiCallback callback) {
        // String.valueOf turns every value into text: a null value becomes "null" and the int type
        // 1 becomes "1".
        final HashMap<String, String> form = new HashMap<>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            form.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // Signed before "sign" is added, so the signature covers only the other fields. Per
        // EyuToolTest, it is the MD5 of the key-sorted pairs joined with & plus the salt.
        form.put("sign", EyuTool.sign(form));
        // Shown on the calling thread before the request starts, and hidden in the UI-thread
        // answer on success and failure alike.
        if (loading) {
            EyuTool.showLoading(activity, activity.getString(R.string.solmetor_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when the request throws. On a non-zero code it holds the answer, but
                // only the Error is passed on.
                JSONObject answer = null;
                Error error;
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> entry : form.entrySet()) {
                        // Pairs are URL-encoded and joined with &, the first without one;
                        // {role_name: "Big Hero"} becomes role_name=Big+Hero.
                        body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                    // With doOutput set, writing to the output stream makes HttpURLConnection send
                    // a POST.
                    HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes("UTF-8"));
                    }
                    // The \A delimiter makes Scanner return the whole response as one token; an
                    // empty body throws and lands in the catch.
                    answer = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                    // Success needs code 0. A missing code counts as -1, and the Error text is
                    // msg, or empty when msg is missing.
                    error = answer.optInt("code", -1) == 0 ? null : new Error(answer.optString("msg"));
                } catch (Exception e) {
                    // Connection failures, HTTP error statuses and unparsable JSON all become one
                    // Error wrapping the cause.
                    error = new Error(e);
                }
                // Copied into finals so the UI-thread runnable can capture them.
                final JSONObject result = answer;
                final Error failure = error;
                // Both callbacks and hideLoading always run on the UI thread, after the background
                // work is done.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading) {
                            EyuTool.hideLoading(activity);
                        }
                        if (failure == null) {
                            callback.EyuApiSuccessCallBack(result);
                        } else {
                            callback.EyuApiFailCallBack(failure);
                        }
                    }
                });
            }
        }).start();
    }
}
