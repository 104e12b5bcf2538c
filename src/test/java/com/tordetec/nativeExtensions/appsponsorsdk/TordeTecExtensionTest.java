/*
 * Drives the native-extension context by function name, as the host application would, against a
 * TestBidder that records each request body and answers every bid with one fixed page. Tests check
 * the request fields the setter functions produce, and the status events the context dispatches
 * across load, present and close. Each loadAndWait expects exactly one new bid.
 */
package com.tordetec.nativeExtensions.appsponsorsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.tordetec.TestBidder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TordeTecExtensionTest {

    private FREContext context;
    private TestBidder bidder;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = new TordeTecExtension().createContext(null);
        context.setActivity(activity);
        // Status 200 with a non-empty page, so every load caches an ad.
        bidder = new TestBidder(200, "<html><body>ad</body></html>");
    }

    @After
    public void tearDown() {
        bidder.stop();
    }

    private FREObject call(String name, FREObject... args) {
        // Looks the function up by name in the context's map and calls it with the given
        // arguments.
        return context.getFunctions().get(name).call(context, args);
    }

    /**
     * Waits for the cached event, then returns the body of the single bid this load sent, parsed
     * as JSON.
     */
    private JSONObject loadAndWait() throws Exception {
        int before = bidder.bids.size();
        call("load");
        TestBidder.idleUntil(() -> context.getStatusEvents().contains(TordeTecMessages.interstitialCached));
        assertEquals(before + 1, bidder.bids.size());
        return new JSONObject(bidder.bids.get(before));
    }

    @Test
    public void interstitialFunctionsReachTheAdAndDispatchEvents() throws Exception {
        call("init", FREObject.newObject("zone-1"));
        call("setCountry", FREObject.newObject("US"));
        call("setCity", FREObject.newObject("Paris"));
        // Setting null clears the city, so the request carries no city key instead of a null
        // value.
        call("setCity", FREObject.newObject((String) null)); // cleared: no null reaches the request
        call("setLatitude", FREObject.newObject(48.85));
        call("setKeywords", FREObject.newObject("games"));
        assertFalse(call("isReady").getAsBool());
        JSONObject bid = loadAndWait();
        assertEquals("zone-1", bid.getString("zid"));
        assertEquals("US", bid.getString("country"));
        assertFalse(bid.has("city"));
        // The double set above appears in the request as the string "48.85".
        assertEquals("48.85", bid.getString("lat"));
        assertEquals("games", bid.getString("keywords"));
        // No function call in this test sets platform, so "6a" comes from the extension itself.
        assertEquals("6a", bid.getString("platform"));

        assertTrue(call("isReady").getAsBool());
        call("presentAd");
        ViewGroup popup = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        popup.getChildAt(0).performClick();
        // Closing by the button gives cached, will-appear and will-disappear in that order, with
        // no rewarded event.
        assertEquals(Arrays.asList(TordeTecMessages.interstitialCached, TordeTecMessages.interstitialWillAppear,
                TordeTecMessages.interstitialWillDisappear), context.getStatusEvents());
    }

    @Test
    public void rewardedFunctionsEndWithTheRewardedEvent() throws Exception {
        call("initRewardedAd", FREObject.newObject("zone-2"), FREObject.newObject("player-42"));
        assertFalse(call("rewardedAdStatus").getAsBool());
        JSONObject bid = loadAndWait();
        // The rewarded request carries zone type "2" and the player id as pub_uid.
        assertEquals("2", bid.getString("zone_type"));
        assertEquals("player-42", bid.getString("pub_uid"));
        assertTrue(call("rewardedAdStatus").getAsBool());
        call("presentAd");
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(TordeTecMessages.interstitialCached, TordeTecMessages.interstitialWillAppear,
                TordeTecMessages.interstitialRewardedFinished, TordeTecMessages.interstitialWillDisappear), context.getStatusEvents());
    }

    @Test
    public void functionsBeforeInitAreCaughtAndAnswerNothing() {
        // Before init there is no ad: these functions return null and dispatch nothing, while
        // rewardedAdStatus still answers false.
        assertNull(call("setCountry", FREObject.newObject("US")));
        assertNull(call("presentAd"));
        assertNull(call("isReady"));
        assertFalse(call("rewardedAdStatus").getAsBool());
        assertTrue(context.getStatusEvents().isEmpty());
    }
}
