/*
 * Runnable that reports its stored error through the didFailToShowAd callback of the AdBuddiz
 * instance's delegate.
 */
package com.gartezo.adbuddiz.sdk;

class AdFailureNotifier implements Runnable {

    final AdBuddiz adBuddiz;
    final AdBuddizError error;

    AdFailureNotifier(AdBuddiz adBuddiz, AdBuddizError error) {
        this.adBuddiz = adBuddiz;
        this.error = error;
    }

    @Override
    public void run() {
        this.adBuddiz.delegate.didFailToShowAd(this.error);
    }
}
