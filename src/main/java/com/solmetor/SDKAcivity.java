package com.solmetor;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/** The app's main activity: the Unity player runs in it, and it starts the SDK. */
public class SDKAcivity extends UnityPlayerActivity {
    public static final String TAG = "SDKAcivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EyuHWUtil.init(this);
    }
}
