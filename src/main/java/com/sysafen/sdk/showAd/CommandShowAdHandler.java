/*
 * Sits between the redirects and AdOriginalNetwork: readiness and preloading go straight to that
 * network, and a show request is routed by a suspension window and the helper video's readiness.
 * Network events come back through the package-private on* methods, each of which calls the
 * matching static method on the Chartboost, old AdMob and gms AdMob redirects in that order,
 * skipping any whose real SDK class fails to load. The suspension deadline is static and kept only
 * in memory.
 */
package com.sysafen.sdk.showAd;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.sysafen.redirect.admob.InterstitialAd;
import com.sysafen.redirect.chartboost.Chartboost;
import com.sysafen.sdk.AdsorbUtils;
import com.sysafen.sdk.MediabrixManager;

/**
 * The one show-ad handler: the redirects ask it to load and show, and it hands the networks'
 * events on to each redirect whose SDK the game ships.
 */
public class CommandShowAdHandler
{
    private static final String TAG = "FGLSDK::CommandShowAdHandler";

    private static final String CHARTBOOST = "com.chartboost.sdk.Chartboost";
    private static final String OLD_ADMOB = "com.google.ads.InterstitialAd";
    private static final String ADMOB = "com.google.android.gms.ads.InterstitialAd";

    // The helper video's reward: ads suspended for 2 hours
    private static final long SUSPEND_ADS_MILLIS = 2 * 60 * 60 * 1000L;

    /**
     * Deadline on the elapsedRealtime clock; 0 never suspends, since the clock is never below 0.
     */
    private static long adsSuspendedUntil = 0;

    public static boolean isAdReady()
    {
        return AdOriginalNetwork.isAdReady();
    }

    public static void preloadAd(Context context)
    {
        AdOriginalNetwork.init(context);
    }

    /**
     * While ads are suspended the show ends at once with a dismissal; otherwise the helper video
     * is offered when allowed and ready, else the original network's ad.
     */
    public static void handleShowCommand(Context context, boolean allowHelperVideo)
    {
        // Example: a reward granted at 1,000,000 ms sets the deadline to 8,200,000 ms, so a show
        // at 5,000,000 ms is dismissed at once; elapsedRealtime keeps counting through deep sleep.
        if (SystemClock.elapsedRealtime() < adsSuspendedUntil)
        {
            Log.d(TAG, "ads suspended, dismiss at once");
            // The dismissal fans out to every redirect, so instances already marked showing are
            // closed without any ad appearing.
            onAdDismissed(context);
        }
        else if (allowHelperVideo && MediabrixManager.isHelperVideoReady())
        {
            Log.d(TAG, "show helper video");
            MediabrixManager.showHelperVideo();
        }
        else
        {
            AdOriginalNetwork.showAd(context);
        }
    }

    public static void onVideoRewardGranted(Activity activity)
    {
        Log.d(TAG, "reward granted: ads suspended for 2 hours");
        // Each grant restarts the two-hour window from now rather than adding to what remains.
        adsSuspendedUntil = SystemClock.elapsedRealtime() + SUSPEND_ADS_MILLIS;
    }

    public static void onVideoRewardDismissed(Activity activity)
    {
        // Closing the reward video is reported to the redirects as an ad dismissal.
        onAdDismissed(activity);
    }

    static void onAdReceived(Context context)
    {
        // The guards name the real SDK classes, not the redirects, so a redirect is called only
        // when the game ships the SDK it replaces.
        if (AdsorbUtils.doesClassExist(CHARTBOOST)) Chartboost.onInterstitialAdReceived(context);
        // Fully qualified because the imported InterstitialAd is the gms redirect.
        if (AdsorbUtils.doesClassExist(OLD_ADMOB)) com.sysafen.redirect.oldadmob.InterstitialAd.onInterstitialAdReceived(context);
        if (AdsorbUtils.doesClassExist(ADMOB)) InterstitialAd.onInterstitialAdReceived(context);
    }

    static void onAdFailed(Context context)
    {
        if (AdsorbUtils.doesClassExist(CHARTBOOST)) Chartboost.onInterstitialAdsFailed(context);
        if (AdsorbUtils.doesClassExist(OLD_ADMOB)) com.sysafen.redirect.oldadmob.InterstitialAd.onInterstitialAdsFailed(context);
        if (AdsorbUtils.doesClassExist(ADMOB)) InterstitialAd.onInterstitialAdsFailed(context);
    }

    static void onAdOpened(Context context)
    {
        if (AdsorbUtils.doesClassExist(CHARTBOOST)) Chartboost.onInterstitialAdOpened(context);
        if (AdsorbUtils.doesClassExist(OLD_ADMOB)) com.sysafen.redirect.oldadmob.InterstitialAd.onInterstitialAdOpened(context);
        if (AdsorbUtils.doesClassExist(ADMOB)) InterstitialAd.onInterstitialAdOpened(context);
    }

    static void onAdClicked(Context context)
    {
        if (AdsorbUtils.doesClassExist(CHARTBOOST)) Chartboost.onInterstitialAdClicked(context);
        if (AdsorbUtils.doesClassExist(OLD_ADMOB)) com.sysafen.redirect.oldadmob.InterstitialAd.onInterstitialAdClicked(context);
        if (AdsorbUtils.doesClassExist(ADMOB)) InterstitialAd.onInterstitialAdClicked(context);
    }

    static void onAdDismissed(Context context)
    {
        if (AdsorbUtils.doesClassExist(CHARTBOOST)) Chartboost.onInterstitialAdDismissed(context);
        if (AdsorbUtils.doesClassExist(OLD_ADMOB)) com.sysafen.redirect.oldadmob.InterstitialAd.onInterstitialAdDismissed(context);
        if (AdsorbUtils.doesClassExist(ADMOB)) InterstitialAd.onInterstitialAdDismissed(context);
    }
}
