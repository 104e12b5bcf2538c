/*
 * Sets the "city" targeting value on the chosen ad from the first argument's string; AIR gets
 * null.
 */
package com.tordetec.nativeExtensions.appsponsorsdk;

import com.adobe.fre.FREObject;
import com.tordetec.appsponsorsdk.PopupAd;

public class TordeTecSetCity extends TordeTecAdFunction {

	@Override
	FREObject call(PopupAd ad, FREObject[] args) throws Exception {
		ad.setTargeting("city", args[0].getAsString());
		return null;
	}

}
