/*
 * Stand-in for the old Google Ads SDK (com.google.ads), which no registry serves.
 */
package com.google.ads;

public interface Ad {
    boolean isReady();

    void loadAd(AdRequest adRequest);

    void setAdListener(AdListener adListener);

    void stopLoading();
}
