/*
 * Drives the Chartboost and old Google Ads redirects the way a game would call the SDKs they
 * replace: the delegate and listener implement the original SDKs' interfaces, while init, caching,
 * loading and showing go through the com.sysafen.redirect classes. Each callback the game receives
 * is printed, so the output shows which ones the redirects raise and in what order. The delegate
 * is set before caching and the listener before loading, so callbacks raised during those calls
 * are not missed.
 */
package com.sysafen.example;

import android.app.Activity;

import com.chartboost.sdk.ChartboostDelegate;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.sysafen.redirect.chartboost.Chartboost;
import com.sysafen.redirect.oldadmob.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A game's activity that calls the redirects in place of its ad SDKs, printing the callbacks it
 * receives. Run on Robolectric as the device.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() {
        // A bare Activity, built through resume, serves as the game's activity for both redirects.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("-- Chartboost: init, setDelegate, cacheInterstitial, showInterstitial");
        Chartboost.init(game);
        Chartboost.setDelegate(new ChartboostDelegate() {
            @Override
            public void didCacheInterstitial(String location) {
                System.out.println("game heard: didCacheInterstitial(" + location + ")");
            }

            @Override
            public void didFailToLoadInterstitial(String location, com.chartboost.sdk.Model.CBError.CBImpressionError error) {
                System.out.println("game heard: didFailToLoadInterstitial(" + location + ", " + error + ")");
            }

            @Override
            public void didDisplayInterstitial(String location) {
                System.out.println("game heard: didDisplayInterstitial(" + location + ")");
            }

            @Override
            public void didClickInterstitial(String location) {
                System.out.println("game heard: didClickInterstitial(" + location + ")");
            }

            @Override
            public void didDismissInterstitial(String location) {
                System.out.println("game heard: didDismissInterstitial(" + location + ")");
            }
        });
        // Caches and shows under the same location name, as a game would for one placement.
        Chartboost.cacheInterstitial("Level Complete");
        Chartboost.showInterstitial("Level Complete");

        System.out.println("-- old Google Ads: new InterstitialAd, setAdListener, loadAd, show");
        // The old API takes the activity and the ad unit id together in the constructor.
        InterstitialAd interstitial = new InterstitialAd(game, "game-ad-unit");
        interstitial.setAdListener(new AdListener() {
            public void onReceiveAd(Ad ad) {
                System.out.println("game heard: onReceiveAd");
            }

            public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
                System.out.println("game heard: onFailedToReceiveAd(" + error + ")");
            }

            public void onPresentScreen(Ad ad) {
                System.out.println("game heard: onPresentScreen");
            }

            public void onDismissScreen(Ad ad) {
                System.out.println("game heard: onDismissScreen");
            }

            public void onLeaveApplication(Ad ad) {
                System.out.println("game heard: onLeaveApplication");
            }
        });
        interstitial.loadAd(new AdRequest());
        // Printed between loadAd and show, so it reflects the readiness the redirect reports right
        // after the load request.
        System.out.println("isReady: " + interstitial.isReady());
        interstitial.show();
        System.out.println("done");
    }
}
