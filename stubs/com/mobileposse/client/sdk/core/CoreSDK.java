/*
 * Stand-in for the Mobile Posse (AppEnvoy) SDK, which no registry serves: it logs what it is asked.
 */
package com.mobileposse.client.sdk.core;

import android.app.Activity;
import android.util.Log;

public class CoreSDK {

    private static final String TAG = "CoreSDK";
    private static CoreSDK instance;

    public static CoreSDK getInstance() {
        if (instance == null) {
            instance = new CoreSDK();
        }
        return instance;
    }

    public void verifySDKConfig(Activity activity) {
        Log.d(TAG, "verifySDKConfig: " + activity.getPackageName());
    }

    public void setUpAppEnvoy(Activity activity) {
        Log.d(TAG, "setUpAppEnvoy: " + activity.getPackageName());
    }
}
