/*
 * Checks the JSON body that AdManager.serverRequest builds for the bid URL, and the per-zone
 * session depth that AdManager keeps in shared preferences. setUp gives each test a new manager
 * with one app-info pair, country US. request builds the POST without sending it, asserts its URL
 * and parses its entity.
 */
package com.tordetec.appsponsorsdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private Activity activity;
    private AdManager adManager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adManager = new AdManager(activity);
        adManager.setAppInfoPairs(new LinkedList<BasicNameValuePair>(Arrays.asList(new BasicNameValuePair("country", "US"))));
    }

    private JSONObject request(String zoneId) throws Exception {
        HttpPost post = adManager.serverRequest(zoneId);
        // The URL is the same for every zone; only the body carries the zone.
        assertEquals("https://ad-bidder.example/2/bid", post.getURI().toString());
        return new JSONObject(EntityUtils.toString(post.getEntity()));
    }

    @Test
    public void bidRequestCarriesItsParametersAndVerifyValue() throws Exception {
        adManager.setAppendParameters(new LinkedList<BasicNameValuePair>(Arrays.asList(new BasicNameValuePair("platform", "6a"))));
        adManager.setKeywords("games,puzzle");
        // The first increase for a zone with nothing stored returns 1, and the request then
        // reports that depth as "sd".
        assertEquals(1, adManager.increaseSessionDepthCount("zone 1"));
        JSONObject bid = request("zone 1");

        // The body carries the zone id URL-encoded, with the space as %20, while the verify hash
        // below is computed over the raw "zone 1".
        assertEquals("zone%201", bid.getString("zid"));
        assertEquals("3.0.5", bid.getString("sdkv"));
        assertEquals(activity.getPackageName(), bid.getString("bi"));
        assertEquals("Android", bid.getString("os"));
        assertEquals("1", bid.getString("instl"));
        assertEquals("US", bid.getString("country"));
        assertEquals("6a", bid.getString("platform"));
        assertEquals("games,puzzle", bid.getString("keywords"));
        assertEquals("1", bid.getString("sd"));

        // verify is the MD5 of zone.bidid.ts.secret, as 32 hex digits
        String secret = ReflectionHelpers.getStaticField(AdManager.class, "API_SECRET");
        // With bidid B and ts T, the hashed text is "zone 1.B.T." followed by the secret, encoded
        // in UTF-8.
        byte[] digest = MessageDigest.getInstance("MD5").digest(
                ("zone 1." + bid.getString("bidid") + "." + bid.getString("ts") + "." + secret).getBytes(StandardCharsets.UTF_8));
        // %032x pads the positive BigInteger with leading zeros to 32 hex digits, which a 128-bit
        // digest needs when its top bits are zero.
        assertEquals(String.format("%032x", new BigInteger(1, digest)), bid.getString("verify"));
    }

    @Test
    public void sessionDepthGrowsWithinTwentyMinutesAndRestartsAfter() throws Exception {
        // Seconds, the unit of the timestamp stored in preferences.
        long now = System.currentTimeMillis() / 1000L;
        // The stored value is "seconds,count"; 1190 s ago is within twenty minutes (1200 s), so
        // the count 3 grows to 4.
        activity.getSharedPreferences("PrefTordeTecSDKData", 0).edit().putString("zone", (now - 1190) + ",3").commit();
        assertEquals(4, adManager.increaseSessionDepthCount("zone"));
        assertEquals("4", request("zone").getString("sd"));

        // At 1200 s or more since the stored time, the depth restarts at 1 instead of becoming 4.
        activity.getSharedPreferences("PrefTordeTecSDKData", 0).edit().putString("zone", (now - 1200) + ",3").commit();
        assertEquals(1, adManager.increaseSessionDepthCount("zone"));
        // zones count apart
        assertEquals(1, adManager.increaseSessionDepthCount("other"));
    }
}
