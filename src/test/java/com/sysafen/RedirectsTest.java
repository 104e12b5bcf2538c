/*
 * Robolectric tests drive the redirect classes that expose the Chartboost and the old and new
 * Google Ads interstitial APIs. They check which events the game's listeners hear, and in what
 * order, through a shared list of recorded callback names. Each test starts with SdkState.reset()
 * and a fresh activity that has been set up. gameDelegate and oldListener append to heard, and
 * logged searches the captured Android log for the events the redirects write. Some tests read the
 * redirects' static ad lists by reflection to count the ads still registered.
 */
package com.sysafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.sysafen.redirect.chartboost.Chartboost;
import com.sysafen.sdk.showAd.AdOriginalNetwork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RedirectsTest {

    private Activity activity;
    /**
     * Each listener appends one short string per callback, and tests compare the whole list, so
     * both the order and the count of events matter (one dismissal, not two).
     */
    private final List<String> heard = new ArrayList<String>();
    /**
     * Optional hook run from the old listener's onReceiveAd, so a test can make a new ad inside a
     * load callback; when it is null, nothing extra happens.
     */
    private Runnable onReceive;

    @Before
    public void setUp() throws Exception {
        // Statics of the redirects and the SDK survive between tests in the same sandbox, so they
        // are cleared before any activity or ad is made.
        SdkState.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Records Chartboost interstitial events with their location, and failures with the error's
     * name as well, for example "fail Level NO_AD_FOUND".
     */
    private ChartboostDelegate gameDelegate() {
        return new ChartboostDelegate() {
            @Override
            public void didCacheInterstitial(String location) {
                heard.add("cache " + location);
            }

            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                heard.add("fail " + location + " " + error);
            }

            @Override
            public void didDisplayInterstitial(String location) {
                heard.add("display " + location);
            }

            @Override
            public void didDismissInterstitial(String location) {
                heard.add("dismiss " + location);
            }
        };
    }

    /**
     * Only the receive callback runs the onReceive hook, and it records first, so "receive" is in
     * the list before anything the hook causes.
     */
    private AdListener oldListener() {
        return new AdListener() {
            public void onReceiveAd(Ad ad) {
                heard.add("receive");
                if (onReceive != null) {
                    onReceive.run();
                }
            }

            public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
                heard.add("fail " + error);
            }

            public void onPresentScreen(Ad ad) {
                heard.add("present");
            }

            public void onDismissScreen(Ad ad) {
                heard.add("dismiss");
            }

            public void onLeaveApplication(Ad ad) {
                heard.add("leave");
            }
        };
    }

    /**
     * True when any message logged under the tag contains the text as a substring; ShadowLog holds
     * the android.util.Log calls made during the test.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void chartboostFromCacheToDismissal() {
        // init with the host activity comes before caching and showing;
        // chartboostShowWithoutInitDismissesAtOnce covers the case without it.
        Chartboost.init(activity);
        Chartboost.setDelegate(gameDelegate());
        Chartboost.cacheInterstitial("Level");
        Chartboost.showInterstitial("Level");
        // the SDK dismisses and closes: the game hears one dismissal
        assertEquals(Arrays.asList("cache Level", "display Level", "dismiss Level"), heard);
    }

    @Test
    public void chartboostReportsLoadStateOnlyOnChange() {
        // Any answer to this cache request goes unheard because no delegate is set yet, but the
        // delegate set next still receives state reports for location "Level".
        Chartboost.cacheInterstitial("Level"); // no delegate yet: the SDK answers nobody
        Chartboost.setDelegate(gameDelegate());
        // Of the five calls, only the first failure and the first success after it change the
        // state, so the expected list holds exactly two entries.
        AdOriginalNetwork.onAdFailed();
        AdOriginalNetwork.onAdFailed();
        AdOriginalNetwork.onAdReceived(); // a late success after a failure
        AdOriginalNetwork.onAdReceived();
        AdOriginalNetwork.onAdFailed();
        assertEquals(Arrays.asList("fail Level NO_AD_FOUND", "cache Level"), heard);
    }

    @Test
    public void chartboostShowWithoutInitDismissesAtOnce() {
        // Without init, the show is expected to answer with a single dismissal and no display.
        Chartboost.setDelegate(gameDelegate());
        Chartboost.showInterstitial("Level");
        assertEquals(Arrays.asList("dismiss Level"), heard);
    }

    @Test
    public void noFillEndsTheChainWithAFailure() {
        Chartboost.init(activity);
        Chartboost.setDelegate(gameDelegate());
        // nothing cached anywhere: the pass-through show fails once, without coming back
        Chartboost.showInterstitial("Nowhere");
        assertTrue(heard.isEmpty());
        assertTrue(logged("FGLSDK::AdsorbEvent", "ad_display_fail (No fill)"));
        assertFalse(AdOriginalNetwork.isAdReady());
    }

    @Test
    public void oldGoogleAdsFromLoadToDismissal() {
        com.sysafen.redirect.oldadmob.InterstitialAd ad = new com.sysafen.redirect.oldadmob.InterstitialAd(activity, "unit");
        ad.setAdListener(oldListener());
        ad.loadAd(new AdRequest());
        // Ready right after loadAd with no looper idle, so the old-API load is expected to finish
        // synchronously.
        assertTrue(ad.isReady());
        ad.show();
        assertEquals(Arrays.asList("receive", "present", "dismiss"), heard);
        // the wrapped ad reloads after its dismissal
        assertTrue(ad.isReady());
    }

    @Test
    public void adsStayRegisteredWhileTheirActivityLivesAndMayBeMadeInCallbacks() {
        // One ad of each kind is made on an activity that is then destroyed; the list sizes of 2
        // at the end show that neither of these is counted.
        ActivityController<Activity> gone = Robolectric.buildActivity(Activity.class).setup();
        new com.sysafen.redirect.oldadmob.InterstitialAd(gone.get(), "unit");
        new com.sysafen.redirect.admob.InterstitialAd(gone.get());
        gone.pause().stop().destroy();

        // the game makes its next ad as it hears that this one loaded
        onReceive = () -> new com.sysafen.redirect.oldadmob.InterstitialAd(activity, "next");
        com.sysafen.redirect.oldadmob.InterstitialAd old = new com.sysafen.redirect.oldadmob.InterstitialAd(activity, "unit");
        old.setAdListener(oldListener());
        old.loadAd(new AdRequest());
        assertEquals(Arrays.asList("receive"), heard);
        // Two entries: the ad made below the hook and the "next" ad made in its callback; the ad
        // on the destroyed activity is not among them.
        assertEquals(2, ((List<?>) getStaticField(com.sysafen.redirect.oldadmob.InterstitialAd.class, "m_interstitialList")).size());

        com.sysafen.redirect.admob.InterstitialAd gms = new com.sysafen.redirect.admob.InterstitialAd(activity);
        gms.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                new com.sysafen.redirect.admob.InterstitialAd(activity);
            }
        });
        gms.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        // Likewise two entries: gms and the ad made in its onAdLoaded.
        assertEquals(2, ((List<?>) getStaticField(com.sysafen.redirect.admob.InterstitialAd.class, "m_interstitialList")).size());
    }

    @Test
    public void gmsGoogleAdsFromLoadToDismissal() {
        com.sysafen.redirect.admob.InterstitialAd ad = new com.sysafen.redirect.admob.InterstitialAd(activity);
        ad.setAdUnitId("unit");
        ad.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                heard.add("loaded");
            }

            @Override
            public void onAdOpened() {
                heard.add("opened");
            }

            @Override
            public void onAdClosed() {
                heard.add("closed");
            }
        });
        ad.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        // Loaded right after loadAd with no looper idle, like the old-API ad.
        assertTrue(ad.isLoaded());
        ad.show();
        assertEquals(Arrays.asList("loaded", "opened", "closed"), heard);
        // Still loaded after onAdClosed, so the ad has reloaded after its dismissal.
        assertTrue(ad.isLoaded());
    }

    @Test
    public void showAdTriesTheGmsAdBeforeTheOldOne() {
        // Because a loaded gms ad with an ad unit exists when the old ad is shown, the show is
        // expected to go through the gms ad's original ad, as the InterstitialAd log tag records.
        com.sysafen.redirect.admob.InterstitialAd gms = new com.sysafen.redirect.admob.InterstitialAd(activity);
        gms.setAdUnitId("unit");
        gms.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        com.sysafen.redirect.oldadmob.InterstitialAd old = new com.sysafen.redirect.oldadmob.InterstitialAd(activity, "unit", true);
        old.setAdListener(oldListener());
        old.loadAd(new AdRequest());
        old.show();
        assertTrue(logged("FGLSDK::InterstitialAd", "original ad: onAdOpened"));
        assertFalse(logged("FGLSDK::OldInterstitialAd", "original ad: onPresentScreen"));
        // the old ad's game still hears the show that it asked for
        assertEquals(Arrays.asList("receive", "present", "dismiss"), heard);
        assertTrue(logged("FGLSDK::AdsorbEvent", "ad_display_success"));

        // a gms ad without an ad unit id is passed over
        gms.setAdUnitId(null);
        // With the gms ad unit cleared, showAd falls back to the old ad, whose original ad now
        // logs onPresentScreen.
        AdOriginalNetwork.showAd(activity);
        assertTrue(logged("FGLSDK::OldInterstitialAd", "original ad: onPresentScreen"));
    }
}
