/*
 * Shows the ad chosen by TordeTecAdFunction through presentAd; AIR always gets null back.
 */
package com.tordetec.nativeExtensions.appsponsorsdk;

import com.adobe.fre.FREObject;
import com.tordetec.appsponsorsdk.PopupAd;

public class TordeTecPresentAd extends TordeTecAdFunction {

	@Override
	FREObject call(PopupAd ad, FREObject[] args) throws Exception {
		ad.presentAd();
		return null;
	}

}
