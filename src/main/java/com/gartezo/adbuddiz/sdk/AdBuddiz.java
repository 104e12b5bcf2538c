package com.gartezo.adbuddiz.sdk;

import android.content.Context;

import com.gartezo.adbuddiz.sdk.util.device.AdvertisingInfoProvider;

public class AdBuddiz {

    /**
     * Application context, so no Activity is held in this static.
     */
    private static Context context;

    AdBuddizDelegate delegate;

    /**
     * The SDK-wide context that the device helpers read.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Keeps the application context and starts the advertising-id fetch.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        // Each call starts another fetch thread.
        AdvertisingInfoProvider.fetchInBackground(context);
    }

}
