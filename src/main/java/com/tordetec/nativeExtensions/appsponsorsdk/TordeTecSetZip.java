/*
 * Sets "zip" targeting on the chosen ad from the first argument's string; AIR gets null back.
 */
package com.tordetec.nativeExtensions.appsponsorsdk;

import com.adobe.fre.FREObject;
import com.tordetec.appsponsorsdk.PopupAd;

public class TordeTecSetZip extends TordeTecAdFunction {

	@Override
	FREObject call(PopupAd ad, FREObject[] args) throws Exception {
		ad.setTargeting("zip", args[0].getAsString());
		return null;
	}

}
