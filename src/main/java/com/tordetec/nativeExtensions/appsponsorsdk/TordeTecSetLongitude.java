/*
 * Reads the first argument as a number and sets it as "lon" targeting through Double.toString, so
 * -3.5 becomes "-3.5".
 */
package com.tordetec.nativeExtensions.appsponsorsdk;

import com.adobe.fre.FREObject;
import com.tordetec.appsponsorsdk.PopupAd;

public class TordeTecSetLongitude extends TordeTecAdFunction {

	@Override
	FREObject call(PopupAd ad, FREObject[] args) throws Exception {
		ad.setTargeting("lon", Double.toString(args[0].getAsDouble()));
		return null;
	}

}
