/*
 * Five event codes as strings, each spelled the same as its field name; changing a value changes
 * the text the AIR app receives, while renaming a field does not.
 */
package com.tordetec.nativeExtensions.appsponsorsdk;

/**
 * The status codes dispatched to the AIR app.
 */
public class TordeTecMessages {
	public static final String interstitialFailedToLoad = "interstitialFailedToLoad";
	public static final String interstitialWillDisappear = "interstitialWillDisappear";
	public static final String interstitialWillAppear = "interstitialWillAppear";
	public static final String interstitialCached = "interstitialCached";
	public static final String interstitialRewardedFinished = "interstitialRewardedFinished";
}
