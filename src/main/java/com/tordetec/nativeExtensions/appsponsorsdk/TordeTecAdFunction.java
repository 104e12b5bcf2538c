/*
 * Base for native functions that act on the current ad. call casts the context, takes the
 * interstitial when getAdType() is 1 and the rewarded interstitial otherwise, and hands that ad to
 * the subclass.
 */
package com.tordetec.nativeExtensions.appsponsorsdk;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.tordetec.appsponsorsdk.PopupAd;

/**
 * A function on the current ad, chosen by getAdType() as TordeTecLoad chooses.
 */
abstract class TordeTecAdFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		TordeTecContext freContext = (TordeTecContext) context;

		try {
			PopupAd ad = (freContext.getAdType() == 1) ? freContext.getInterstitial() : freContext.getRewardedInterstitial();
			return call(ad, args);
		} catch (Exception e) {
			// A null ad makes the subclass throw, and so does a failed cast; either is logged and
			// AIR gets null.
			Log.w("TordeTec", e);
		}

		return null;
	}

	abstract FREObject call(PopupAd ad, FREObject[] args) throws Exception;

}
