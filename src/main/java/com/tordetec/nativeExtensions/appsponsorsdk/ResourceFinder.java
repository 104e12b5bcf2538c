/*
 * Holds one process-wide Android Context, which TordeTecInit fills with the AIR activity while it
 * is still null.
 */
package com.tordetec.nativeExtensions.appsponsorsdk;

import android.content.Context;

public class ResourceFinder {
	public static Context context;
}
