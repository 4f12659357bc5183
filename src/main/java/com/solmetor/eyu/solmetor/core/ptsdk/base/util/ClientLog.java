/*
 * Writes info-level messages to the Android log under one fixed tag.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.util;

import android.util.Log;

public class ClientLog {
    public static final String TAG = "SolmeTor-ClientLog";

    public static void showLogI(String msg) {
        Log.i(TAG, msg);
    }
}
