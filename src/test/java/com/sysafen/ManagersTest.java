/*
 * Robolectric tests of AppEnvoyManager and MediabrixManager, driven by manifest metadata. setUp
 * resets SdkState and puts an empty Bundle into the package info as the app's metaData. Tests add
 * keys to that same Bundle, and the managers see them the next time they read the manifest.
 * logCount counts matching log lines to show which setup paths ran. The helper-video test follows
 * an interstitial through the delegate callbacks, the two-hour suspension on the shadow clock, and
 * the reload on resume.
 */
package com.sysafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.chartboost.sdk.ChartboostDelegate;
import com.sysafen.redirect.chartboost.Chartboost;
import com.sysafen.sdk.AppEnvoyManager;
import com.sysafen.sdk.MediabrixManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    private Activity activity;
    private Bundle metaData;
    /**
     * Delegate callbacks in arrival order, as "display" or "dismiss".
     */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // Clears shared SDK state, so each test's onCreate reads the manifest again instead of
        // keeping what an earlier test read.
        SdkState.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        metaData = new Bundle();
        // Replaces the app's metadata with this Bundle, so later putBoolean, putString and remove
        // calls change what the managers read.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
    }

    /**
     * Counts log lines under tag whose message contains text. The log keeps every line for the
     * whole test, so counts add up across calls.
     */
    private static int logCount(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void appEnvoySetUpOnlyWhenEnabled() throws Exception {
        // No enabled key is present yet, so this first read sees AppEnvoy as disabled.
        AppEnvoyManager.onCreateStatic(activity);
        // the manifest is read once: enabling it later does nothing
        metaData.putBoolean("fgl.appenvoy.enabled", true);
        AppEnvoyManager.onCreateStatic(activity);
        // The second call, made after enabling, logged nothing because the manifest had already
        // been read.
        assertEquals(0, logCount("CoreSDK", "setUpAppEnvoy"));

        SdkState.reset();
        // After the reset the manifest is read again and now finds it enabled.
        AppEnvoyManager.onCreateStatic(activity);
        assertEquals(1, logCount("CoreSDK", "setUpAppEnvoy"));
        // verifySDKConfig runs only when the debug key is set as well.
        assertEquals(0, logCount("CoreSDK", "verifySDKConfig"));

        SdkState.reset();
        metaData.putBoolean("fgl.appenvoy.debug", true);
        AppEnvoyManager.onCreateStatic(activity);
        // Earlier runs logged it 0 times, so 1 means this run alone logged it.
        assertEquals(1, logCount("CoreSDK", "verifySDKConfig"));
    }

    /**
     * Runs onCreate as if at the given API level and restores SDK_INT in finally; onResume then
     * runs at the real level.
     */
    private void createMediabrixAtApiLevel(int level) {
        int sdkInt = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
        try {
            MediabrixManager.onCreate(activity);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        }
        MediabrixManager.onResume(activity);
    }

    private void configureMediabrix() {
        // All three keys are set here; the API-level test removes app_id or ad_target_views one at
        // a time.
        metaData.putString("fgl.mediabrix.base_url", "http://mediabrix.example/");
        metaData.putString("fgl.mediabrix.app_id", "game");
        metaData.putString("fgl.mediabrix.ad_target_views", "views");
    }

    /**
     * Polls up to 200 times, sleeping 10 ms and then running queued main-looper tasks, until count
     * callbacks have arrived.
     */
    private void waitForDismissals(int count) throws InterruptedException {
        for (int i = 0; i < 200 && heard.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void helperVideoRewardSuspendsAdsForTwoHours() throws Exception {
        configureMediabrix();
        // 19 is below the API 20 limit that the helper video requires.
        createMediabrixAtApiLevel(19);
        assertTrue(MediabrixManager.isHelperVideoReady());
        // init and setDelegate go through the wrapper class in this package, while hasInterstitial
        // below asks the library's own class.
        Chartboost.init(activity);
        Chartboost.setDelegate(new ChartboostDelegate() {
            @Override
            public void didDisplayInterstitial(String location) {
                heard.add("display");
            }

            @Override
            public void didDismissInterstitial(String location) {
                heard.add("dismiss");
            }
        });

        // the helper video is offered in place of the ad; watching it earns the reward
        Chartboost.showInterstitial("Level");
        // the video is used up by the show
        assertFalse(MediabrixManager.isHelperVideoReady());
        // The dismissal can arrive after showInterstitial returns, so wait for it.
        waitForDismissals(1);
        // There is no display entry, because the interstitial itself was not shown.
        assertEquals(Arrays.asList("dismiss"), heard);
        // One reward grant has been logged.
        assertEquals(1, logCount("FGLSDK::AdsorbEvent", "helper_grant"));

        // suspended: the next show ends at once, the cached ad stays unshown
        Chartboost.cacheInterstitial("Level");
        Chartboost.showInterstitial("Level");
        // No display entry was added, only a second dismiss, and it came without waiting.
        assertEquals(Arrays.asList("dismiss", "dismiss"), heard);
        assertTrue(com.chartboost.sdk.Chartboost.hasInterstitial("Level"));

        // two hours on, the helper video is ready again and shows
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        Chartboost.showInterstitial("Level");
        // Right after this show no new callback has come, unlike the suspended case, where the
        // dismiss was immediate.
        assertEquals(2, heard.size());
        waitForDismissals(3);
        // The video's dismissal has arrived and a second grant is logged.
        assertEquals(2, logCount("FGLSDK::AdsorbEvent", "helper_grant"));
    }

    @Test
    public void helperVideoOnlyBelowApi20AndWhenConfigured() throws Exception {
        configureMediabrix();
        // At the runner's real level no helper video is prepared.
        createMediabrixAtApiLevel(Build.VERSION.SDK_INT);
        assertFalse(MediabrixManager.isHelperVideoReady());

        SdkState.reset();
        // Without app_id there is no helper video, even below 20.
        metaData.remove("fgl.mediabrix.app_id");
        createMediabrixAtApiLevel(19);
        assertFalse(MediabrixManager.isHelperVideoReady());

        // without a views target the ad callbacks still run
        SdkState.reset();
        metaData.putString("fgl.mediabrix.app_id", "game");
        metaData.remove("fgl.mediabrix.ad_target_views");
        createMediabrixAtApiLevel(19);
        // Success here means only that no exception message was logged; readiness is not checked.
        assertEquals(0, logCount("FGLSDK::MediabrixManager", "exception"));
    }

    @Test
    public void helperVideoThatFailedToLoadIsFetchedAgainOnResume() throws Exception {
        configureMediabrix();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be put back after a period with no connection.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network during onCreate, the first load of the helper video fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        createMediabrixAtApiLevel(19);
        assertFalse(MediabrixManager.isHelperVideoReady());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Pausing and then resuming fetches the failed video again, now that the network is back.
        MediabrixManager.onPause(activity);
        MediabrixManager.onResume(activity);
        assertTrue(MediabrixManager.isHelperVideoReady());
    }
}
