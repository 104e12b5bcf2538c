/*
 * Builds an ad bid request as an HTTP POST with a JSON body, and keeps a per-zone request count in
 * shared preferences. serverRequest collects parameters into one map in a fixed order, and a later
 * put with the same name overwrites an earlier one: fixed device fields, screen size and OS
 * details come first, then the caller's app-info pairs with the last known location and stored
 * session depth appended, then appended parameters, the test flag, verification fields, time zone
 * and keywords. setAppInfoPairs must be called before serverRequest, because the request appends
 * to that list. The context must also be an Activity, because the size lookup casts it. Session
 * depth is stored as a "seconds,count" string per zone id; increaseSessionDepthCount writes it and
 * getSessionDepthCount only reads it.
 */
package com.tordetec.appsponsorsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AdManager {
	// Enable for internal testing
	private static final boolean INTERNAL_TESTING = false; 
	
	// Relevant Preference keys
	private static final String PREFERENCE_DATA_NAME = "PrefTordeTecSDKData";
	
	// Bidder host information
	private static String MNG_HOSTNAME = "ad-bidder.example";
	private static final String MNG_TEST_HOSTNAME = "ad-bidder-test.example";
	/**
	 * HOSTNAME picks the test host only when INTERNAL_TESTING is true, and it feeds only the first
	 * URL string in serverRequest; the URL that is actually posted to is rebuilt from
	 * MNG_HOSTNAME.
	 */
	private static final String HOSTNAME = (INTERNAL_TESTING) ?  MNG_TEST_HOSTNAME : MNG_HOSTNAME; 
	private static String MNG_AD_PATH = "2/bid";

	/**
	 * Sent as the sdkv parameter on every request.
	 */
	public static String MNG_SDK_VERSION = "3.0.5"; 
	
	// Bid verification secret
	private static String API_SECRET = "API_SECRET_PLACEHOLDER";
	
	/**
	 * Base parameters copied in by setAppInfoPairs; each serverRequest appends sd, and lat and lon
	 * when found, to this same list, so entries build up across calls and the value added last for
	 * a name is the one that lands in the map.
	 */
	private LinkedList<BasicNameValuePair> appInfoPairs;
	/**
	 * Stays null until setAppendParameters is called, which serverRequest checks; these are put
	 * after the app-info pairs and so override them, but tz and keywords are put later still.
	 */
	private LinkedList<BasicNameValuePair> appendParams;

	private Context context;
	
	/**
	 * Comma-separated keyword list; a null or empty value sends no keywords parameter.
	 */
	private String keywords = "";
    /**
     * Public, but setLastKnownLocation resets both to 0.0 on every serverRequest and refills them
     * only from the device's last fix, so values assigned from outside are never sent.
     */
    public double locLatitude = 0.0;
    public double locLongitude = 0.0;
    
	// Determines whether to add parameter making the request identified as test mode
	private boolean testMode;
	
	// Whether the ad we're requesting is interstitial (true) or not (false)
	private boolean isInterstitial;

	public AdManager(Context context) {
		this.context = context;
		this.isInterstitial = true;
	}

	// Returns bid request number for specified zone id
	private int getSessionDepthCount(String zoneID) {

		// A missing key, or a value that does not split into exactly two parts, yields depth 1; a
		// non-numeric count throws NumberFormatException.
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCE_DATA_NAME, 0);
		String prefValue = settings.getString(zoneID, "");
		String[] parts;

		int currentSD = 1;
		if (prefValue.length() > 0) {
			parts = prefValue.split(",");
			if (parts.length == 2) {
				currentSD = Integer.parseInt(parts[1]);
			}
		}

		return currentSD;
	}

	/*
	 * Determines the current size of the user's device based on the Activity's
	 * root View frame size. Returns the width and height request parameters
	 * in density-independent units.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private LinkedList<BasicNameValuePair> queryStringComponentCurrentSize() {
				
		float width = 0;
		float height = 0;
		
		// Requires the context to be an Activity, or the cast throws ClassCastException; the
		// content view reports 0 until it has been measured.
		View content_view = ((Activity) context).findViewById(android.R.id.content);
		
		width = content_view.getMeasuredWidth();
		height = content_view.getMeasuredHeight();
		
		// Falls back to the full display size in pixels when the content view has no measured size
		// yet.
		if (width < 1 || height < 1) {
			WindowManager wm = ((Activity) context).getWindowManager();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				// getSize only available in API level 13+
				Point size = new Point();
				wm.getDefaultDisplay().getSize(size);
				width = size.x;
				height = size.y;
				Log.d("ApSDK", "level 13+ got device width " + width + "and height " + height);
			} else{
				Display display = wm.getDefaultDisplay();
		        DisplayMetrics metrics = new DisplayMetrics();
		        display.getMetrics(metrics);
		        width = metrics.widthPixels;
		        height = metrics.heightPixels;
		        Log.d("ApSDK", "got device width " + width + "and height " + height);
			}
		}
		
		// Converts pixels to density-independent units; for example, 1080 x 1920 pixels at density
		// 3.0 gives width "360.0" and height "640.0".
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float dpiWidth = width / metrics.density;
		float dpiHeight = height / metrics.density;
		
		LinkedList<BasicNameValuePair> sizeStrings = new LinkedList<BasicNameValuePair>();
		sizeStrings.add(new BasicNameValuePair("width", Float.toString(dpiWidth)));
		sizeStrings.add(new BasicNameValuePair("height", Float.toString(dpiHeight)));
		
		return sizeStrings;
	}

	/*
	 * Builds request strings for OS, OS Version, Is Interstitial Request, and
	 * Current Language.
	 */
	private LinkedList<BasicNameValuePair> queryStringComponentDeviceInformation() {
				
		LinkedList<BasicNameValuePair> deviceInfoStrings = new LinkedList<BasicNameValuePair>();
		deviceInfoStrings.add(new BasicNameValuePair("os", "Android"));
		deviceInfoStrings.add(new BasicNameValuePair("osv", Build.VERSION.RELEASE));
		// Sends 1 for an interstitial and 0 otherwise; the constructor defaults to interstitial.
		deviceInfoStrings.add(new BasicNameValuePair("instl", Integer.toString(this.isInterstitial ? 1 : 0)));
		deviceInfoStrings.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		
		return deviceInfoStrings;
	}

	private BasicNameValuePair queryStringComponentKeywords() {

		String[] keywordsArray = null;
		// split drops trailing empty strings, so "," gives an empty array and no parameter, and
		// "a,b," is rejoined as "a,b".
		if (keywords != null && !keywords.equals("")) {
			keywordsArray = keywords.split(",");
		}

		// Return if no keywords
		if (keywordsArray == null || keywordsArray.length < 1) {
			return null;
		}
		
		return new BasicNameValuePair("keywords", TextUtils.join(",", keywordsArray));
	}
	
	private BasicNameValuePair queryStringComponentTimeZone(){
		
		// The "Z" pattern gives the current UTC offset as a sign and four digits, such as "-0500".
		// It is taken at request time, so daylight saving changes show up.
		SimpleDateFormat timezone = new SimpleDateFormat("Z", Locale.US);
		
		return new BasicNameValuePair("tz", timezone.format(new Date()));
		
	}

	/*
	 * Searches for most recent location in GPS and Network directly from device
	 * data. Stores lat/lon in the fields. Unlocatable can be established by
	 * comparing latitude
	 */
	private void setLastKnownLocation() { 
		 
        // Reset first, so that when no fix is found both values read 0.0 and lat and lon are left
        // out of the request.
        this.locLatitude = 0.0; 
        this.locLongitude = 0.0; 
         
        LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 
         
        Location gpsLocation = null, networkLocation = null; 
        
        // Access may be disabled by policy or the provider may be missing
        try {
			// Each provider is queried in its own try block, so a missing or forbidden provider
			// still lets the other one be used.
			gpsLocation = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException securityException) {
        	Log.d("ApSDK", "Failed to retrieve GPS location: access appears to be disabled.");
        	gpsLocation = null;
        } catch (IllegalArgumentException illegalArgumentException) {
        	Log.d("ApSDK", "Failed to retrieve GPS location: device has no GPS provider.");
        	gpsLocation = null;
        }
        
        try {
        	networkLocation = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
        } catch (SecurityException securityException) {
        	Log.d("ApSDK", "Failed to retrieve network location: access appears to be disabled.");
        	networkLocation = null;
        } catch (IllegalArgumentException illegalArgumentException) {
        	Log.d("ApSDK", "Failed to retrieve network location: device has no network provider.");
        	networkLocation = null;
        }
         
        Location bestLocation = null; 
        // When both providers have a fix, the one with the later timestamp wins, and a tie goes to
        // the network fix.
        if (gpsLocation != null && networkLocation != null) { 
             
            if (gpsLocation.getTime() > networkLocation.getTime()) { 
                bestLocation = gpsLocation; 
            } else { 
                bestLocation = networkLocation; 
            } 
        } else if (gpsLocation != null) { 
            bestLocation = gpsLocation; 
        } else if (networkLocation != null) { 
            bestLocation = networkLocation; 
        } 
         
        if (bestLocation != null) { 
             
            this.locLongitude = bestLocation.getLongitude(); 
            this.locLatitude = bestLocation.getLatitude(); 

            // A fix whose latitude or longitude is exactly 0.0 is treated as no location, so
            // neither coordinate is sent.
            if (this.locLatitude != 0.0 && this.locLongitude != 0.0){
            	this.appInfoPairs.add(new BasicNameValuePair("lat", Double.toString(this.locLatitude)));
            	this.appInfoPairs.add(new BasicNameValuePair("lon", Double.toString(this.locLongitude)));
            }
        } 
		
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of text, or null if MD5 is unavailable; getBytes
	 * uses the platform default charset, so non-ASCII input depends on that setting.
	 */
	public String MD5(String text) {

		String computedString = null;
		try {

			java.security.MessageDigest md = java.security.MessageDigest
					.getInstance("MD5");

			byte[] array = md.digest(text.getBytes());

			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < array.length; ++i) {
				// OR-ing in 0x100 forces three hex digits, so substring(1, 3) keeps two with any
				// leading zero: byte 0x0A becomes "10a" and then "0a", and byte -1 masks to 0xFF,
				// becomes "1ff" and then "ff".
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100)
						.substring(1, 3));
			}

			computedString = sb.toString();

		} catch (java.security.NoSuchAlgorithmException e) {
		}

		return computedString;
	}

	// Records a bid request for the zone and returns the updated session depth
	public int increaseSessionDepthCount(String zoneID) {

		long sessionTime = System.currentTimeMillis() / 1000L;
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_DATA_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		String prefValue = settings.getString(zoneID, "");
		String[] parts;

		int currentSD = 1;
		if (prefValue.length() > 0) {
			parts = prefValue.split(",");
			if (parts.length == 2) {
				int lastSessionTime = Integer.parseInt(parts[0]);
				currentSD = Integer.parseInt(parts[1]);
				// The comparison is in whole seconds. For a stored "1000,3", a call at time 1500
				// is 500 seconds later, under 1200, so the count becomes 4; a call at 2300 is 1300
				// seconds later, so it resets to 1. Since the current time is written back each
				// call, every request restarts the 20-minute window.
				if ((sessionTime - lastSessionTime) >= 20 * 60) { // 1200 seconds
					currentSD = 1;
				} else {
					currentSD += 1;
				}
			}
		}

		String newPrefValue = sessionTime + "," + currentSD;
		editor.putString(zoneID, newPrefValue);
		// commit writes synchronously, so a following getSessionDepthCount for the zone sees the
		// new count.
		editor.commit();

		return currentSD;
	}

	public boolean isTestMode() {
		return testMode;
    }
	
	/*
	 * Builds Ad Request for Parameter zoneID Returns Ad Request configured by
	 * InterstitialView Configuration Variables
	 */
	public HttpPost serverRequest(String zoneID) {
		
		// Build MNG Required Request String
		String mng_ad_request = String.format("https://%s/%s", HOSTNAME, MNG_AD_PATH);
		
		// Build parameters list vs. concatenating a string
		Map<String, String> parms = new Hashtable<String, String>();
		
		// Mandatory fields
		parms.put("zid", Uri.encode(zoneID));
		// Hashtable rejects null keys and values, so a null manufacturer, model or pair value here
		// or below throws NullPointerException.
		parms.put("sdkv", MNG_SDK_VERSION);
		parms.put("make", Build.MANUFACTURER);
		parms.put("model", Build.MODEL);
		parms.put("bi", this.context.getPackageName());  // Bundle ID

		// The app label is sent only when it comes from a string resource; otherwise bn and bdn
		// are both sent as empty strings.
		if (context.getApplicationInfo() != null
				&& context.getApplicationInfo().labelRes > 0) {
			parms.put("bn", context.getString(context.getApplicationInfo().labelRes)); // Human readable
			parms.put("bdn", context.getString(context.getApplicationInfo().labelRes));
		} else {
			parms.put("bn", "");
			parms.put("bdn", "");
		}

		// ***** Current Size *****
		LinkedList<BasicNameValuePair> sizes = queryStringComponentCurrentSize();
		
		// ***** Device Information *****
		LinkedList<BasicNameValuePair> devInfo = queryStringComponentDeviceInformation();
		
		// Add elements to parameters list
		for(BasicNameValuePair item : sizes){
			parms.put(item.getName(), item.getValue());
		}
		
		for(BasicNameValuePair item : devInfo){
			parms.put(item.getName(), item.getValue());
		}
		
		
		// ***** Location *****
		// Load location from app into AppInfoPairs
		this.setLastKnownLocation();
		
		// ***** Session Depth *****
		this.appInfoPairs.add(new BasicNameValuePair("sd", Integer.toString(getSessionDepthCount(zoneID))));

		
		// ***** Combine Application Information *****
		// Add elements to parameters list
		for (BasicNameValuePair item : this.appInfoPairs) {
			// The sd entry here comes from getSessionDepthCount, which only reads; the count
			// advances only through increaseSessionDepthCount.
			parms.put(item.getName(), item.getValue());
		}
		
		// Add any other appended parameters
		if (this.appendParams != null) {
			for (BasicNameValuePair item : this.appendParams) {
				parms.put(item.getName(), item.getValue());
			}
		}
			
		// Append test parameter if we're testing
		if (isTestMode()) {
			// Added only after setTestMode(true); otherwise no test key is sent at all.
			parms.put("test", "1");
		}

		// Populate request verification area of request
		long timestamp = System.currentTimeMillis();
		// A fresh random bid id and the millisecond timestamp are sent next to the MD5 of
		// "zoneID.bidId.timestamp.secret". The raw zoneID is hashed, while zid carries its
		// URI-encoded form.
		String bidId = UUID.randomUUID().toString();
		
		StringBuffer verify_value = new StringBuffer();
		verify_value.append(zoneID).append(".");
		verify_value.append(bidId).append(".");
		verify_value.append(Long.toString(timestamp)).append(".");
		verify_value.append(API_SECRET);
		
		parms.put("ts", Uri.encode(Long.toString(timestamp)));
		parms.put("bidid", Uri.encode(bidId));
		parms.put("verify", Uri.encode(MD5(verify_value.toString())));
		
		// Build the request URL
		mng_ad_request = String.format("https://%s/%s", MNG_HOSTNAME,MNG_AD_PATH);
		
		// ***** Time Zone *****
		BasicNameValuePair timezone = queryStringComponentTimeZone();
		// Time zone and keywords are put last, so they override any appended parameter with the
		// same name.
		parms.put(timezone.getName(), timezone.getValue());
		
		// ***** Check for Keywords *****
		// add keywords
		BasicNameValuePair keywordsValue = queryStringComponentKeywords();
		if (keywordsValue != null) {
			parms.put(keywordsValue.getName(), keywordsValue.getValue());
		}
		
		HttpPost post = new HttpPost(mng_ad_request);
		
		try {
			
			// Hashtable does not keep insertion order, so the key order in the JSON body is
			// arbitrary; if StringEntity throws, the trace is printed and the post is returned
			// with no body.
			post.setEntity(new StringEntity(new JSONObject(parms).toString()));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return post;
	}

	public void setAppInfoPairs(LinkedList<BasicNameValuePair> appInfoPairs) {
		// Copies the list so the caller's later changes do not reach requests, while
		// serverRequest's own additions go into this copy.
		this.appInfoPairs = new LinkedList<BasicNameValuePair>(appInfoPairs);
	}
	
	public void setAppendParameters(LinkedList<BasicNameValuePair> appendParams) {
		// Copies the list; passing null makes the LinkedList constructor throw
		// NullPointerException.
		this.appendParams = new LinkedList<BasicNameValuePair>(appendParams);
	}

	public void setInterstitialView(boolean interstitial) {
		this.isInterstitial = interstitial;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setTestMode(boolean test) {
		this.testMode = test;
	}

}
