/*
 * Sets "ucity" targeting on the chosen ad from the first argument's string; nothing is returned.
 */
package com.tordetec.nativeExtensions.appsponsorsdk;

import com.adobe.fre.FREObject;
import com.tordetec.appsponsorsdk.PopupAd;

public class TordeTecSetUCity extends TordeTecAdFunction {

	@Override
	FREObject call(PopupAd ad, FREObject[] args) throws Exception {
		ad.setTargeting("ucity", args[0].getAsString());
		return null;
	}

}
