/*
 * Creates impression trackers and records events on them, writing each to the debug log.
 */
package com.sysafen.sdk;

import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;

/**
 * Tracking: each impression and each event recorded against it is written to the log.
 */
public class AdsorbEvent
{
    private static final String TAG = "FGLSDK::AdsorbEvent";

    public static ImpressionTracker logImpression(String adType, String network)
    {
        ImpressionTracker tracker = new ImpressionTracker(adType, network);
        Log.d(TAG, "impression: " + tracker);
        return tracker;
    }

    public static void logEvent(ImpressionTracker tracker, String event)
    {
        logEvent(tracker, event, null);
    }

    public static void logEvent(ImpressionTracker tracker, String event, String detail)
    {
        // A null detail keeps the bare event; event "click" with detail "x" is stored as "click
        // (x)" and logged as "event: interstitial/admob click (x)" for that tracker.
        String entry = (detail == null) ? event : event + " (" + detail + ")";
        Log.d(TAG, "event: " + tracker + " " + entry);
        tracker.addEvent(entry);
    }
}
