/*
 * Robolectric tests load PopupAd and RewardedAd from a local HTTPS bid server, reached through
 * proxy system properties, then present and close the ad in a dialog. Listener callbacks are
 * recorded in heard. loadAndWait runs the main looper until a new entry arrives, because loading
 * finishes off the test's call stack. Each test gets its own server, which tearDown stops.
 */
package com.tordetec.appsponsorsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.tordetec.TestBidder;

import bidserver.BidServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PopupAdTest {

    private Activity activity;
    private BidServer bidServer;
    private final List<String> heard = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bidServer = new BidServer();
        // Points HTTPS clients at this server's proxy port and trusts its certificate, so the ad's
        // requests reach it under the host name the code uses.
        bidServer.useAsProxy();
    }

    @After
    public void tearDown() {
        bidServer.stop();
    }

    /**
     * Returns the same ad with its own type, so a RewardedAd is still typed as one after its
     * listener is attached.
     */
    private <T extends PopupAd> T listenedTo(T ad) {
        ad.setPopupAdListener(new PopupAd.PopupAdListener() {
            public void popoverDidFailToLoadWithError(Exception error) {
                heard.add("failed");
            }

            public void willDisappear(DisappearReason method) {
                // The reason is recorded by its enum name, for example "disappear CLOSE_BUTTON".
                heard.add("disappear " + method);
            }

            public void willAppear() {
                heard.add("appear");
            }

            public void didCacheInterstitial() {
                heard.add("cached");
            }

            public void onRewardedAdFinished() {
                heard.add("rewarded");
            }
        });
        return ad;
    }

    /**
     * Waits for any one new callback, not a particular one; if none comes within about five
     * seconds, the test's assertion on heard reports the event that is missing.
     */
    private void loadAndWait(PopupAd ad) throws InterruptedException {
        int before = heard.size();
        ad.load();
        TestBidder.idleUntil(() -> heard.size() > before);
    }

    @Test
    public void loadWithAnAdCachesIt() throws Exception {
        PopupAd ad = listenedTo(new PopupAd(activity, "zone"));
        loadAndWait(ad);
        assertEquals(Arrays.asList("cached"), heard);
        assertTrue(ad.isReady());
    }

    @Test
    public void loadWithNoAdFails() throws Exception {
        PopupAd ad = listenedTo(new PopupAd(activity, "zone"));
        // This bidder sets the proxy properties to its own port, so the first load gets a 204 from
        // it; after stop, the properties still name that closed port, so the second load cannot
        // connect.
        TestBidder noBid = new TestBidder(204, "");
        loadAndWait(ad);
        noBid.stop();
        // no server at all
        loadAndWait(ad);
        assertEquals(Arrays.asList("failed", "failed"), heard);
        assertFalse(ad.isReady());
    }

    @Test
    public void presentAndCloseByButton() throws Exception {
        PopupAd ad = listenedTo(new PopupAd(activity, "zone"));
        loadAndWait(ad);
        ad.presentAd();
        // The popup is the first child of the dialog's content view, and its first child is the
        // close button clicked here.
        ViewGroup popup = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        popup.getChildAt(0).performClick();
        assertEquals(Arrays.asList("cached", "appear", "disappear CLOSE_BUTTON"), heard);
        // the ad is used up
        assertFalse(ad.isReady());
        // Presenting a used ad reports a failure as the fourth event instead of showing anything.
        ad.presentAd();
        assertEquals("failed", heard.get(3));
    }

    @Test
    public void rewardedAdFinishesBeforeItDisappears() throws Exception {
        RewardedAd ad = listenedTo(new RewardedAd(activity, "zone", "player"));
        loadAndWait(ad);
        ad.presentAd();
        // The back key closes the rewarded ad; idling the looper runs the posted work so that
        // "rewarded" and the disappear are both in the list before the check.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("cached", "appear", "rewarded", "disappear BACK_KEY"), heard);
    }
}
