/*
 * Starts loading whichever ad the context created last, and reports any failure as both a toast
 * and a log warning.
 */
package com.tordetec.nativeExtensions.appsponsorsdk;

import android.util.Log;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class TordeTecLoad implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		TordeTecContext freContext = (TordeTecContext) context;
		
		try {
			// Any adType other than 1, including 0 before an ad exists, takes the rewarded branch;
			// a null ad throws and lands in the catch.
			if (freContext.getAdType() == 1) {
				freContext.getInterstitial().load();	
			} else {
				freContext.getRewardedInterstitial().load();
			}

		} catch (Exception e) {
			Toast.makeText(freContext.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			Log.w("TordeTec", e);
		}

		return null;
	}

}
