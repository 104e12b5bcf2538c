/*
 * Stands in front of the Chartboost SDK for interstitials. The game's cache and show calls go
 * first to CommandShowAdHandler, whose results come back through the on... methods and are turned
 * into the game's ChartboostDelegate callbacks. The real Chartboost interstitial is cached as
 * well, and is shown only when onShowOriginalAd is called or when a show fails. All state is
 * static and shared: the host activity, the last location, the ad state and the game's delegate.
 * init should run before caching or showing, and setDelegate decides which delegate the SDK calls.
 */
package com.sysafen.redirect.chartboost;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.sysafen.sdk.AdsorbUtils;
import com.sysafen.sdk.showAd.AdOriginalNetwork;
import com.sysafen.sdk.showAd.CommandShowAdHandler;

public class Chartboost {
    private static final String TAG = "FGLSDK::Chartboost";
    /**
     * Tracks the handler-driven interstitial. cacheInterstitial moves it to LOADING or LOADED, and
     * showInterstitial moves it to SHOWING. The on... callbacks act only from the states they
     * check, which stops out-of-order or repeated events from reaching the game.
     */
    enum AdState{
        IDLE,
        LOADING,
        LOADED,
        FAILED,
        SHOWING,
        FINISHED,
    };

    /**
     * Set only by init. It is passed to preloadAd and handleShowCommand, and while it is null a
     * show ends at once with a dismissal.
     */
    private static Activity m_hostActivity;
    /**
     * The location from the most recent cache or show call. It is reported back to the game and
     * used to query the real SDK. While it is null, onShowOriginalAd returns false and no fallback
     * ad is shown.
     */
    private static String m_location = null;
    private static AdState m_adState = AdState.IDLE;
    /**
     * Can be null. The on... methods check for null, while m_fglDelegate dereferences it directly,
     * because setDelegate registers m_fglDelegate with the SDK only while this field is non-null.
     */
    private static ChartboostDelegate m_gameDelegate = null;
    /**
     * Registered with the real SDK. Interstitial events from the SDK go to AdOriginalNetwork, not
     * to the game, so the game learns about interstitials only through the on... methods.
     * More-apps, rewarded-video and click-confirmation events go straight to the game's delegate.
     */
    private static ChartboostDelegate m_fglDelegate = new ChartboostDelegate() {
        @Override
        public boolean shouldRequestInterstitial(String location) {
            Log.d(TAG, "shouldRequestInterstitial: " + ((location != null) ? location : "null"));
            return m_gameDelegate.shouldRequestInterstitial(location);
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            Log.d(TAG, "shouldDisplayInterstitial: " + ((location != null) ? location : "null"));
            return m_gameDelegate.shouldDisplayInterstitial(location);
        }

        @Override
        public void didCacheInPlay(String location) {
            Log.d(TAG, "didCacheInPlay: " + ((location != null) ? location : "null"));
            m_gameDelegate.didCacheInPlay(location);
        }

        @Override
        public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
            Log.d(TAG, "didFailToLoadInPlay: " + ((location != null) ? location : "null") + " Error: " + error.name());
            m_gameDelegate.didFailToLoadInPlay(location, error);
        }

        @Override
        public void didCacheInterstitial(String location) {
            // Each AdOriginalNetwork call is made only when AdsorbUtils reports that class as
            // present, so the wrapper still works without it.
            Log.d(TAG, "didCacheInterstitial: " + ((location == null) ? "null" : location));
            if(AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdOriginalNetwork")) {
                AdOriginalNetwork.onAdReceived();
            }
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            Log.d(TAG, "didFailToLoadInterstitial: " + ((location == null) ? "null" : location) + " Error: " + error.name());
            if(AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdOriginalNetwork")) {
                AdOriginalNetwork.onAdFailed();
            }
        }

        @Override
        public void didDismissInterstitial(String location) {
            Log.d(TAG, "didDismissInterstitial: " + ((location == null) ? "null" : location));
            if(AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdOriginalNetwork")) {
                AdOriginalNetwork.onAdDismissed();
            }
        }

        // Close and dismiss both report onAdDismissed.
        public void didCloseInterstitial(String location) {
            Log.d(TAG, "didCloseInterstitial: " + ((location == null) ? "null" : location));
            if(AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdOriginalNetwork")) {
                AdOriginalNetwork.onAdDismissed();
            }
        }

        @Override
        public void didClickInterstitial(String location) {
            Log.d(TAG, "didClickInterstitial: " + ((location == null) ? "null" : location));
            if(AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdOriginalNetwork")) {
                AdOriginalNetwork.onAdClicked();
            }
        }

        @Override
        public void didDisplayInterstitial(String location) {
            Log.d(TAG, "didDisplayInterstitial: " + ((location == null) ? "null" : location));
            if(AdsorbUtils.doesClassExist("com.sysafen.sdk.showAd.AdOriginalNetwork")) {
                AdOriginalNetwork.onAdOpened();
            }
        }

        // The more-apps callbacks forward without logging, and their boolean answers come
        // unchanged from the game's delegate.
        @Override
        public boolean shouldRequestMoreApps(String location) {
            return m_gameDelegate.shouldRequestMoreApps(location);
        }

        @Override
        public boolean shouldDisplayMoreApps(String location) {
            return m_gameDelegate.shouldDisplayMoreApps(location);
        }

        @Override
        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
            m_gameDelegate.didFailToLoadMoreApps(location, error);
        }

        public void didCacheMoreApps(String location) {
            m_gameDelegate.didCacheMoreApps(location);
        }

        public void didDismissMoreApps(String location) {
            m_gameDelegate.didDismissMoreApps(location);
        }

        @Override
        public void didCloseMoreApps(String location) {
            m_gameDelegate.didCloseMoreApps(location);
        }

        @Override
        public void didClickMoreApps(String location) {
            m_gameDelegate.didClickMoreApps(location);
        }

        @Override
        public void didDisplayMoreApps(String location) {
            m_gameDelegate.didDisplayMoreApps(location);
        }

        @Override
        public void didFailToRecordClick(String uri, CBError.CBClickError error) {
            m_gameDelegate.didFailToRecordClick(uri, error);
        }

        // Rewarded-video callbacks pass through unchanged, with only logging added. Nothing in the
        // handler state machine touches rewarded video.
        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
            return m_gameDelegate.shouldDisplayRewardedVideo(location);
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            Log.d(TAG, "didCacheRewardedVideo: " + ((location != null) ? location : "null"));
            m_gameDelegate.didCacheRewardedVideo(location);
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            Log.d(TAG, "didFailToLoadRewardedVideo: " + ((location != null) ? location : "null") + " Error: " + error.name());
            m_gameDelegate.didFailToLoadRewardedVideo(location, error);
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            Log.d(TAG, "didDismissRewardedVideo: " + ((location != null) ? location : "null"));
            m_gameDelegate.didDismissRewardedVideo(location);
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            Log.d(TAG, "didCloseRewardedVideo: " + ((location != null) ? location : "null"));
            m_gameDelegate.didCloseRewardedVideo(location);
        }

        @Override
        public void didClickRewardedVideo(String location) {
            Log.d(TAG, "didClickRewardedVideo: " + ((location != null) ? location : "null"));
            m_gameDelegate.didClickRewardedVideo(location);
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            Log.d(TAG, "didCompleteRewardedVideo: " + ((location != null) ? location : "null"));
            m_gameDelegate.didCompleteRewardedVideo(location, reward);
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            Log.d(TAG, "didDisplayRewardedVideo: " + ((location != null) ? location : "null"));
            m_gameDelegate.didDisplayRewardedVideo(location);
        }

        @Override
        public void willDisplayVideo(String location) {
            Log.d(TAG, "willDisplayVideo: " + ((location != null) ? location : "null"));
            m_gameDelegate.willDisplayVideo(location);
        }

        @Override
        public void didPauseClickForConfirmation() {
            Log.d(TAG, "didPauseClickForConfirmation");
            m_gameDelegate.didPauseClickForConfirmation();
        }
    };

    /**
     * Only stores the activity, with no SDK call.
     */
    public static void init(Activity activity) {
        Log.d(TAG, "init");
        m_hostActivity = activity;
    }

    /**
     * Registers m_fglDelegate with the SDK when the game gives a delegate, and clears the SDK's
     * delegate when it gives null. The SDK never calls the game's delegate directly.
     */
    public static void setDelegate(ChartboostDelegate delegate) {
        Log.d(TAG, "setDelegate");
        m_gameDelegate = delegate;
        if(m_gameDelegate != null)
            com.chartboost.sdk.Chartboost.setDelegate(m_fglDelegate);
        else
            com.chartboost.sdk.Chartboost.setDelegate(null);
    }

    /**
     * If the handler already has an ad, the state becomes LOADED and the game gets
     * didCacheInterstitial straight away. Otherwise the state is LOADING, a preload starts, and
     * the result arrives later through onInterstitialAdReceived or onInterstitialAdsFailed.
     * Exceptions are logged, not rethrown.
     */
    public static void cacheInterstitial(String location) {
        try {
            Log.d(TAG, "cacheInterstitial");
            m_location = location;
            if(CommandShowAdHandler.isAdReady()) {
                Log.d(TAG, "ad is ready, report to app");
                m_adState = AdState.LOADED;
                if(m_gameDelegate != null)
                    m_gameDelegate.didCacheInterstitial(m_location);
            }
            else {
                m_adState = AdState.LOADING;
                Log.d(TAG, "ad state not known, wait for load");
                CommandShowAdHandler.preloadAd(m_hostActivity);
            }
        }
        catch(Exception e) {
            Log.d(TAG, "exception in cacheInterstitial: " + e.toString());
            e.printStackTrace();
        }
        // Runs after the try block even when it threw, so the real SDK always caches an ad for
        // this location. That cached ad is the fallback used by onShowOriginalAd and by a failure
        // during a show.
        com.chartboost.sdk.Chartboost.cacheInterstitial(location);
    }

    public static void showInterstitial(String location) {
        try {
            Log.d(TAG, "showInterstitial");
            m_location = location;
            // Set before handleShowCommand, because the opened, clicked, dismissed and failure
            // callbacks act only while the state is SHOWING.
            m_adState = AdState.SHOWING;
            if(m_hostActivity != null) {
                CommandShowAdHandler.handleShowCommand(m_hostActivity, true);
            }
            else {
                // With no activity nothing can be shown, so the state goes back to IDLE and the
                // game gets a dismissal at once.
                m_adState = AdState.IDLE;
                Log.d(TAG, "showInterstitial: no context");
                if(m_gameDelegate != null)
                    m_gameDelegate.didDismissInterstitial(m_location);
            }
        }
        catch(Exception e) {
            // On an exception the state goes back to IDLE and the game gets no callback.
            m_adState = AdState.IDLE;
            Log.d(TAG, "exception in showInterstitial: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a location is known and the real SDK reports a cached interstitial
     * for it, which is then shown. Its events then go through m_fglDelegate to AdOriginalNetwork.
     * The context argument is not used.
     */
    public static boolean onShowOriginalAd(Context context) {
        if(m_location != null) {
            Log.d(TAG, "show original ad");
            if(com.chartboost.sdk.Chartboost.hasInterstitial(m_location)) {
                com.chartboost.sdk.Chartboost.showInterstitial(m_location);
                return true;
            }
            else {
                return false;
            }
        }
        return false;
    }

    /**
     * Acts only from LOADING or FAILED, so a late success after a reported failure is still passed
     * on. For example: cache gives LOADING, a failure gives FAILED and didFailToLoadInterstitial,
     * then a receive gives LOADED and didCacheInterstitial. From LOADED, SHOWING or FINISHED the
     * event is ignored, so the game never gets a second cache report for one load.
     */
    public static void onInterstitialAdReceived(Context context) {
        Log.d(TAG, "onInterstitialAdReceived");
        if(m_adState == AdState.LOADING || m_adState == AdState.FAILED) {
            m_adState = AdState.LOADED;
            if(m_gameDelegate != null) {
                // Exceptions thrown by the game's callback are logged and swallowed, so they do
                // not reach the caller; the state has already changed to LOADED.
                try {
                    Log.d(TAG, "report didCacheInterstitial to app");
                    m_gameDelegate.didCacheInterstitial(m_location);
                }
                catch(Exception e) {
                    Log.d(TAG, "exception in didCacheInterstitial: " + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports a load failure only from LOADING. A repeated failure in FAILED is not reported
     * again, and a failure with no cacheInterstitial pending (IDLE) is not reported at all. The
     * error is always given as NO_AD_FOUND, whatever the real cause.
     */
    public static void onInterstitialAdsFailed(Context context) {
        Log.d(TAG, "onInterstitialAdsFailed");
        if(m_adState == AdState.LOADING) {
            m_adState = AdState.FAILED;
            if(m_gameDelegate != null) {
                try {
                    Log.d(TAG, "report didFailToLoadInterstitial to app");
                    m_gameDelegate.didFailToLoadInterstitial(m_location, CBError.CBImpressionError.NO_AD_FOUND);
                }
                catch(Exception e) {
                    Log.d(TAG, "exception in didFailToLoadInterstitial: " + e.toString());
                    e.printStackTrace();
                }
            }
        }

        // Checked after the block above, which never sets SHOWING, so this fires only for a
        // failure during a show. The real SDK's cached ad, if it has one, is then shown instead
        // and its callbacks go through m_fglDelegate; without one, its failure would come back
        // here. The state stays SHOWING.
        if(m_adState == AdState.SHOWING && m_location != null && com.chartboost.sdk.Chartboost.hasInterstitial(m_location)) {
            Log.d(TAG, "show pass-through ad");
            com.chartboost.sdk.Chartboost.showInterstitial(m_location);
        }
    }

    /**
     * Opened and clicked events are passed on only during a show. The state does not change, so
     * they can repeat within one show.
     */
    public static void onInterstitialAdOpened(Context ctx) {
        Log.d(TAG, "onInterstitialAdOpened");
        if(m_adState == AdState.SHOWING && m_gameDelegate != null) {
            try {
                Log.d(TAG, "report didDisplayInterstitial to app");
                m_gameDelegate.didDisplayInterstitial(m_location);
            }
            catch(Exception e) {
                Log.d(TAG, "exception in didDisplayInterstitial: " + e.toString());
                e.printStackTrace();
            }
        }
    }

    public static void onInterstitialAdClicked(Context context) {
        Log.d(TAG, "onInterstitialAdClicked");
        if(m_adState == AdState.SHOWING && m_gameDelegate != null) {
            try {
                Log.d(TAG, "report didClickInterstitial to app");
                m_gameDelegate.didClickInterstitial(m_location);
            }
            catch(Exception e) {
                Log.d(TAG, "exception in didClickInterstitial: " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves SHOWING to FINISHED before telling the game, so any later dismissal is ignored and the
     * game hears once per show. From FINISHED a received ad is not reported until
     * cacheInterstitial sets a new state.
     */
    public static void onInterstitialAdDismissed(Context context) {
        Log.d(TAG, "onInterstitialAdDismissed");
        if(m_adState == AdState.SHOWING) {
            m_adState = AdState.FINISHED;
            if(m_gameDelegate != null) {
                try {
                    Log.d(TAG, "report didDismissInterstitial to app");
                    m_gameDelegate.didDismissInterstitial(m_location);
                }
                catch(Exception e) {
                    Log.d(TAG, "exception in didDismissInterstitial: " + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }
}
