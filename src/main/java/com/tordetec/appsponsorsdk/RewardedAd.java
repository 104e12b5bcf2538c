package com.tordetec.appsponsorsdk;

import android.content.Context;

import java.util.HashMap;

public class RewardedAd extends PopupAd {
	
	/**
	 * Creates an TordeTec Rewarded Ad
	 * @param zoneId TordeTec Zone Id
	 * @param pubUid Publisher UID value to identify the view in the rewarded server to server callback
	 *
	 */ 
	public RewardedAd(Context context, String zoneId, String pubUid) {
		
		// Extras passed to adInit: zone type "2" and the publisher UID for the rewarded callback.
		HashMap<String, Object> extras = new HashMap<String, Object>();
		extras.put("zone_type", "2");
		extras.put("pub_uid", pubUid);
		
		this.adInit(context, zoneId, extras);
	}
	
}
