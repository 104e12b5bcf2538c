/*
 * Reports whether an application with the given package name is installed, by asking
 * PackageManager for its ApplicationInfo with no flags.
 */
package com.gartezo.adbuddiz.sdk.util.device;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageChecker {

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled = false;

        // A null name returns false without querying, and NameNotFoundException from the lookup
        // also leaves the result false.
        if (packageName != null) {
            try {
                context.getPackageManager().getApplicationInfo(packageName, 0);
                isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return isInstalled;
    }

}
