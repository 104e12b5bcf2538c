/*
 * Receives the reason, as an AdBuddizError, when an ad fails to show.
 */
package com.gartezo.adbuddiz.sdk;

public interface AdBuddizDelegate {

    public abstract void didFailToShowAd(AdBuddizError error);
}
