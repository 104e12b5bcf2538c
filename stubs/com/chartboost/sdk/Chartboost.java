/*
 * Stand-in for the Chartboost SDK, an ad service that no registry serves: called members only.
 * A cached location has an ad; showing it displays, then (the player closing it at once)
 * dismisses and closes it. Showing a location that is not cached fails with NO_AD_FOUND.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {

    private static ChartboostDelegate delegate;
    private static final Set<String> cached = new HashSet<String>();

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void cacheInterstitial(String location) {
        cached.add(location);
        if (delegate != null) {
            delegate.didCacheInterstitial(location);
        }
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains(location);
    }

    public static void showInterstitial(String location) {
        boolean wasCached = cached.remove(location);
        if (delegate == null) {
            return;
        }
        // Never asks shouldDisplayInterstitial, which the real SDK consults before showing an ad.
        if (wasCached) {
            delegate.didDisplayInterstitial(location);
            delegate.didDismissInterstitial(location);
            delegate.didCloseInterstitial(location);
        } else {
            delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
        }
    }
}
