package com.gartezo.adbuddiz.sdk.util.device;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {

    /**
     * The short name is an android.permission one, such as "ACCESS_NETWORK_STATE".
     */
    public static boolean hasPermission(Context context, String permission) {
        // Takes the short name only. A full name gets the prefix twice and is never granted.
        return context.checkCallingOrSelfPermission("android.permission." + permission) == PackageManager.PERMISSION_GRANTED;
    }

}
