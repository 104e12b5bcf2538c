/*
 * Handles the call that creates the rewarded ad from a zone id and a publisher uid given as the
 * first two arguments, logging any failure and returning null.
 */
package com.tordetec.nativeExtensions.appsponsorsdk;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class TordeTecInitRewardedAd implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// Stores the Activity for ResourceFinder only when no context is set yet.
		if (ResourceFinder.context == null) {
			ResourceFinder.context = context.getActivity();
		}
		try {
			String zoneId = args[0].getAsString();
			String pubUid = args[1].getAsString();
			
			((TordeTecContext) context).createRewardInterstitial(zoneId, pubUid);
		} catch (Exception e) {
			Log.w("TordeTec", e);
		}
		return null;
	}

}
