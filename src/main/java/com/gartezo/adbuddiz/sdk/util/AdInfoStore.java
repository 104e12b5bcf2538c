/*
 * Static, volatile holder for the advertising id and limit-tracking flag, so values written by a
 * background thread are seen by readers; the id is null until the first update.
 */
package com.gartezo.adbuddiz.sdk.util;

/**
 * Keeps the latest advertising id and limit-tracking flag.
 */
public class AdInfoStore {

    private static volatile String adId;
    private static volatile boolean limitAdTracking;

    public static void updateAdInfo(String adId, boolean limitAdTracking) {
        AdInfoStore.adId = adId;
        AdInfoStore.limitAdTracking = limitAdTracking;
    }

    public static String getAdId() {
        return adId;
    }

    public static boolean isLimitAdTracking() {
        return limitAdTracking;
    }

}
