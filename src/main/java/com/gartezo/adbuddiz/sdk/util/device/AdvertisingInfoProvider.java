package com.gartezo.adbuddiz.sdk.util.device;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id and the limit-tracking flag.
 */
public class AdvertisingInfoProvider {

    /**
     * Asks Google Play services; blocks, so it must not run on the main thread.
     */
    public static AdvertisingInfo fetch(Context context) throws Exception {
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        return new AdvertisingInfo(info.getId(), info.isLimitAdTrackingEnabled());
    }

    /**
     * Runs the fetch on a background thread; the result lands in AdInfoStore.
     */
    public static void fetchInBackground(Context context) {
        // A new thread per call, and the call returns at once.
        new Thread(new AdIdFetcher(context)).start();
    }

}
