/*
 * Stand-in for the Mediabrix SDK's listener, which no registry serves.
 */
package com.mediabrix.android.api;

public interface IAdEventsListener {
    void onStarted(String status);

    void onAdReady(String target);

    void onAdRewardConfirmation(String target);

    void onAdClosed(String target);

    void onAdUnavailable(String target);
}
