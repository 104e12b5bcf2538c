/*
 * Turns network-level events into CommandShowAdHandler calls: received, clicked, showing and
 * succeeded pass the caller's activity, and each logs the network name first.
 */
package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.util.Log;

/**
 * Base of the ad networks: each hands its events to CommandShowAdHandler.
 */
public class AdShowBase
{
    private static final String TAG = "FGLSDK::AdShowBase";

    /**
     * Shared by all subclasses; adFailed forwards this field rather than an argument, so it passes
     * whatever activity was last stored, or null if none.
     */
    protected static Activity adActivity;

    protected static void adReceived(Activity activity, String network)
    {
        Log.d(TAG, "adReceived: " + network);
        CommandShowAdHandler.onAdReceived(activity);
    }

    protected static void adFailed(String network)
    {
        Log.d(TAG, "adFailed: " + network);
        CommandShowAdHandler.onAdFailed(adActivity);
    }

    protected static void adClicked(Activity activity, String network)
    {
        Log.d(TAG, "adClicked: " + network);
        CommandShowAdHandler.onAdClicked(activity);
    }

    protected static void adShowing(Activity activity, String network)
    {
        Log.d(TAG, "adShowing: " + network);
        CommandShowAdHandler.onAdOpened(activity);
    }

    protected static void adSucceeded(Activity activity, String network)
    {
        Log.d(TAG, "adSucceeded: " + network);
        // A succeeded ad is reported to the handler as a dismissal.
        CommandShowAdHandler.onAdDismissed(activity);
    }
}
