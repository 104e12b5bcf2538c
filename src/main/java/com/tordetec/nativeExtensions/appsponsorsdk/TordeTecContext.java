/*
 * Acts as the AIR native extension context. getFunctions maps each ActionScript-callable name to
 * its FREFunction handler, and the context holds the ad objects those handlers share.
 * createInterstitial and createRewardInterstitial each build an ad on the current Activity and
 * attach a listener that forwards every ad callback to ActionScript as an asynchronous status
 * event. Each also records in adType which kind was created last. TordeTecLoad reads adType and
 * the getters to choose the ad to act on, so one of the create methods must run first or the
 * getters return null.
 */
package com.tordetec.nativeExtensions.appsponsorsdk;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.tordetec.appsponsorsdk.PopupAd;
import com.tordetec.appsponsorsdk.RewardedAd;

import java.util.HashMap;
import java.util.Map;

public class TordeTecContext extends FREContext {
	private PopupAd interstitial;
	private RewardedAd rewardedAd;
	/**
	 * 0 until an ad is created, 1 after createInterstitial and 2 after createRewardInterstitial;
	 * only the most recent call counts.
	 */
	private int adType;
	
	/**
	 * Releases nothing; both ad objects stay referenced by this context.
	 */
	@Override
	public void dispose() {

	}
	
	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map is built on each call; the keys are the names ActionScript passes when calling
		// into the extension, so renaming one breaks the matching call.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		functionMap.put("init", new TordeTecInit());
		functionMap.put("setCountry", new TordeTecSetCountry());
		functionMap.put("setRegion", new TordeTecSetRegion());
		functionMap.put("setMetro", new TordeTecSetMetro());
		functionMap.put("setCity", new TordeTecSetCity());
		functionMap.put("setZip", new TordeTecSetZip());
		functionMap.put("setGender", new TordeTecSetGender());
		functionMap.put("setYob", new TordeTecSetYob());
		functionMap.put("setUCountry", new TordeTecSetUCountry());
		functionMap.put("setUCity", new TordeTecSetUCity());
		functionMap.put("setUZip", new TordeTecSetUZip());
		functionMap.put("setKeywords", new TordeTecSetKeywords());
		functionMap.put("load", new TordeTecLoad());
		functionMap.put("presentAd", new TordeTecPresentAd());
		functionMap.put("isReady", new TordeTecIsReady());
		functionMap.put("rewardedAdStatus", new TordeTecRewardedAdStatus());
		functionMap.put("initRewardedAd", new TordeTecInitRewardedAd());
		functionMap.put("setLatitude", new TordeTecSetLatitude());
		functionMap.put("setLongitude", new TordeTecSetLongitude());
		
		return functionMap;
	}
	
	public PopupAd createInterstitial(String uniqueId) {
		// Replaces any earlier interstitial held here without releasing it.
		this.interstitial = new PopupAd(this.getActivity(), uniqueId);
		this.interstitial.setPlatform("6a");
		this.interstitial.setPopupAdListener(new PopupAd.PopupAdListener() {

			@Override
			public void popoverDidFailToLoadWithError(Exception error) {
				// Each callback sends an empty code with one of the message constants as the
				// level; error details are not forwarded.
				TordeTecContext.this.dispatchStatusEventAsync("", TordeTecMessages.interstitialFailedToLoad);
			}

			@Override
			public void willDisappear(DisappearReason method) {
				TordeTecContext.this.dispatchStatusEventAsync("", TordeTecMessages.interstitialWillDisappear);
			}

			@Override
			public void willAppear() {
				TordeTecContext.this.dispatchStatusEventAsync("", TordeTecMessages.interstitialWillAppear);
			}

			@Override
			public void didCacheInterstitial() {
				TordeTecContext.this.dispatchStatusEventAsync("", TordeTecMessages.interstitialCached);
			}
			
			@Override
			public void onRewardedAdFinished() {
				TordeTecContext.this.dispatchStatusEventAsync("", TordeTecMessages.interstitialRewardedFinished);
			}

		});
		
		this.adType = 1;
		
		return this.interstitial;
	}
	
	public RewardedAd createRewardInterstitial(String uniqueId, String pubUid) {
		// This listener sends the same messages as the interstitial's, so ActionScript can tell
		// the two ads apart only by which one it created.
		this.rewardedAd = new RewardedAd(this.getActivity(), uniqueId, pubUid);
		this.rewardedAd.setPlatform("6a");
		this.rewardedAd.setPopupAdListener(new PopupAd.PopupAdListener() {

			@Override
			public void popoverDidFailToLoadWithError(Exception error) {
				TordeTecContext.this.dispatchStatusEventAsync("", TordeTecMessages.interstitialFailedToLoad);
			}

			@Override
			public void willDisappear(DisappearReason method) {
				TordeTecContext.this.dispatchStatusEventAsync("", TordeTecMessages.interstitialWillDisappear);
			}

			@Override
			public void willAppear() {
				TordeTecContext.this.dispatchStatusEventAsync("", TordeTecMessages.interstitialWillAppear);
			}

			@Override
			public void didCacheInterstitial() {
				TordeTecContext.this.dispatchStatusEventAsync("", TordeTecMessages.interstitialCached);				
			}

			@Override
			public void onRewardedAdFinished() {
				TordeTecContext.this.dispatchStatusEventAsync("", TordeTecMessages.interstitialRewardedFinished);
			}
		});
		
		this.adType = 2;
		
		return this.rewardedAd;
	}

	public PopupAd getInterstitial() {
		return this.interstitial;
	}
	
	public RewardedAd getRewardedInterstitial() {
		return this.rewardedAd;
	}
	
	public int getAdType() {
		return this.adType;
	}
}
