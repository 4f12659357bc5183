/*
 * Sends SDK results to the Unity object SDKManager by method name, and converts between maps,
 * strings and org.json values.
 */
package com.eyugame.mysdk;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The bridge that hands the SDK's answers to the game. */
public class AndroidToUnity {
    public static final String GAME_OBJECT = "SDKManager";

    private static final AndroidToUnity INSTANCE = new AndroidToUnity();

    public static AndroidToUnity instance() {
        return INSTANCE;
    }

    /**
     * A null payload is sent as the empty string, so Unity always receives text.
     */
    public void SendSDKMessage(String method, String data) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, data == null ? "" : data);
    }

    public static String JSONStringer(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    public static JSONObject StringToJsonObject(String value) {
        // Malformed or null text gives null instead of an exception, so callers must check the
        // result.
        try {
            return new JSONObject(value);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Same rule as for objects: bad or null input gives null.
     */
    public static JSONArray StringToJsonArray(String value) {
        try {
            return new JSONArray(value);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
