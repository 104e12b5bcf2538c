/*
 * Shows an interstitial through whichever original ad library the app contains. It tries the
 * Google Mobile Ads class, then the older AdMob class, then Chartboost, and stops at the first
 * that reports the ad shown. The result is logged against an impression tracker, and a miss is
 * also passed to the base class as a failure. Static callbacks keep isAdReady current and forward
 * events to the AdShowBase handlers under the name "originalnetwork". They use the inherited
 * adActivity field, which init and showAd set.
 */
package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.redirect.admob.InterstitialAd;
import com.sysafen.redirect.chartboost.Chartboost;
import com.sysafen.sdk.AdsorbEvent;
import com.sysafen.sdk.AdsorbUtils;

public class AdOriginalNetwork extends AdShowBase
{
    private static final String TAG = "FGLSDK::AdOriginalNetwork";

    /**
     * True after onAdReceived, and false after onAdFailed or onAdOpened; showAd does not consult
     * it.
     */
    private static boolean isAdReady;

    public static void init(Context context)
    {
        Log.d(TAG, "init");
        // The cast throws ClassCastException if the context is not an Activity.
        adActivity= (Activity) context;
    }

    public static boolean isAdReady()
    {
        return isAdReady;
    }

    public static void showAd(Context context)
    {
        adActivity= (Activity) context;
        Log.d(TAG, "showAd");

        ImpressionTracker impressionTracker = AdsorbEvent.logImpression("interstitial","originalnetwork");

        // Each later check runs only if no earlier network showed an ad. For example, when the
        // Google Mobile Ads show returns true, neither the old AdMob nor the Chartboost path is
        // tried.
        boolean bShown = false;

        if (bShown == false && AdsorbUtils.doesClassExist("com.google.android.gms.ads.InterstitialAd"))
        {
            bShown = InterstitialAd.onShowOriginalAd(context);
        }

        if (bShown == false && AdsorbUtils.doesClassExist("com.google.ads.InterstitialAd"))
        {
            bShown = com.sysafen.redirect.oldadmob.InterstitialAd.onShowOriginalAd(context);
        }

        if (bShown == false && AdsorbUtils.doesClassExist("com.chartboost.sdk.Chartboost"))
        {
            bShown = Chartboost.onShowOriginalAd(context);
        }

        if(bShown)
        {
            AdsorbEvent.logEvent(impressionTracker,"ad_display_success");
        }
        else
        {		// no ad shown, report failure
            // A miss is reported twice: to the base class failure handler and as a "No fill" event
            // on the tracker.
            adFailed("originalnetwork");
            AdsorbEvent.logEvent(impressionTracker,"ad_display_fail","No fill");
        }
    }

    /**
     *  Public Callbacks
     */

    public static void onAdReceived()
    {
        Log.d(TAG, "onAdReceived");
        isAdReady = true;
        adReceived(adActivity, "originalnetwork");

    }

    public static void onAdFailed()
    {
        Log.d(TAG, "onAdFailed");
        isAdReady = false;
        adFailed("originalnetwork");
    }


    public static void onAdClicked()
    {
        Log.d(TAG, "onAdClicked");

        adClicked(adActivity, "originalnetwork");
    }

    public static void onAdOpened()
    {
        Log.d(TAG, "onAdOpened");
        // Once opened, the ad counts as used, so isAdReady drops to false until the next
        // onAdReceived.
        isAdReady = false;
        adShowing(adActivity, "originalnetwork");

    }

    public static void onAdDismissed()
    {
        Log.d(TAG, "onAdDismissed");
        adSucceeded(adActivity, "originalnetwork");
    }

}
