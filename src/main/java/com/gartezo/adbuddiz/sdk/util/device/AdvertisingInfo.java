/*
 * Immutable pair holding an advertising id and its limit-ad-tracking flag. The constructor is
 * package-private, so only code in this package can create one.
 */
package com.gartezo.adbuddiz.sdk.util.device;

public final class AdvertisingInfo {

    private final String adId;
    private final boolean limitAdTracking;

    AdvertisingInfo(String adId, boolean limitAdTracking) {
        this.adId = adId;
        this.limitAdTracking = limitAdTracking;
    }

    public String getAdId() {
        return adId;
    }

    public boolean isLimitAdTracking() {
        return limitAdTracking;
    }

}
