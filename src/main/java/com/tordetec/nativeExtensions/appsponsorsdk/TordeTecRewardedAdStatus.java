/*
 * Tells AIR whether the rewarded ad exists and is ready, whatever getAdType() says. A missing ad
 * gives false rather than an error, and any other failure is logged and null is returned.
 */
package com.tordetec.nativeExtensions.appsponsorsdk;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.tordetec.appsponsorsdk.RewardedAd;

public class TordeTecRewardedAdStatus implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			RewardedAd rewardedAd = ((TordeTecContext) context).getRewardedInterstitial();

			return FREObject.newObject(rewardedAd != null && rewardedAd.isReady());
		} catch (Exception e) {
			Log.w("TordeTec", e);
		}
		return null;
	}

}
