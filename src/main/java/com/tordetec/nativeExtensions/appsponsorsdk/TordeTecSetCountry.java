/*
 * Sets "country" targeting on the chosen ad to the first argument's string; AIR gets null back.
 */
package com.tordetec.nativeExtensions.appsponsorsdk;

import com.adobe.fre.FREObject;
import com.tordetec.appsponsorsdk.PopupAd;

public class TordeTecSetCountry extends TordeTecAdFunction {

	@Override
	FREObject call(PopupAd ad, FREObject[] args) throws Exception {
		ad.setTargeting("country", args[0].getAsString());
		return null;
	}

}
