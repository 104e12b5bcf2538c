/*
 * Stores the AIR activity in ResourceFinder.context only while it is still null, then passes the
 * first argument's string to createInterstitial as the zone id; failures are logged and null
 * returned.
 */
package com.tordetec.nativeExtensions.appsponsorsdk;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class TordeTecInit implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		if (ResourceFinder.context == null) {
			ResourceFinder.context = context.getActivity();
		}
		try {
			String zoneId = args[0].getAsString();

			((TordeTecContext) context).createInterstitial(zoneId);
		} catch (Exception e) {
			Log.w("TordeTec", e);
		}
		return null;
	}

}
