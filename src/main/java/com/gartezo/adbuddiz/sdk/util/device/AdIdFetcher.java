/*
 * Reads the advertising id and the limit-ad-tracking flag through AdvertisingInfoProvider, then
 * hands both to AdInfoStore. Each of the two steps catches every Throwable. A failed fetch
 * therefore still stores a null id and a false flag, and a failed store is silently dropped.
 */
package com.gartezo.adbuddiz.sdk.util.device;

import android.content.Context;

import com.gartezo.adbuddiz.sdk.util.AdInfoStore;

final class AdIdFetcher implements Runnable {

    final Context context;

    AdIdFetcher(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        String adId = null;
        boolean limitAdTracking = false;

        try {
            AdvertisingInfo advertisingInfo = AdvertisingInfoProvider.fetch(context);

            adId = advertisingInfo.getAdId();
            limitAdTracking = advertisingInfo.isLimitAdTracking();
        } catch (Throwable e) {
        }

        try {
            AdInfoStore.updateAdInfo(adId, limitAdTracking);
        } catch (Throwable e) {
        }
    }

}
