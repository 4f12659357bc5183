/*
 * Answer sink: JSON on success, otherwise an Error carrying the server msg or the cause.
 */
package com.solmetor.eyu.solmetor.callbacks;

import org.json.JSONObject;

public interface EyuApiCallback {
    void EyuApiSuccessCallBack(JSONObject jsonObject);

    void EyuApiFailCallBack(Error error);
}
