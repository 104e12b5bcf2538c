/*
 * Answers AIR with a Boolean: whether the ad chosen by TordeTecAdFunction reports itself ready.
 */
package com.tordetec.nativeExtensions.appsponsorsdk;

import com.adobe.fre.FREObject;
import com.tordetec.appsponsorsdk.PopupAd;

public class TordeTecIsReady extends TordeTecAdFunction {

	@Override
	FREObject call(PopupAd ad, FREObject[] args) throws Exception {
		return FREObject.newObject(ad.isReady());
	}

}
