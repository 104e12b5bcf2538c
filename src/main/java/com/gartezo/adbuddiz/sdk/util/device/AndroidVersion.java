/*
 * Reports the platform API level, falling back to level 3 when the release string starts with
 * "1.5" or when reading SDK_INT fails verification.
 */
package com.gartezo.adbuddiz.sdk.util.device;

import android.os.Build;

public class AndroidVersion {

    public static boolean isModernSdk() {
        return AndroidVersion.getSdkLevel() >= 7;
    }

    public static int getSdkLevel() {
        int sdkLevel = 3;

        if (!Build.VERSION.RELEASE.startsWith("1.5")) {
            try {
                // SDK_INT is read inside SdkIntProbe, so any VerifyError surfaces at this call,
                // where it can be caught.
                sdkLevel = SdkIntProbe.getSdkInt();
            } catch (VerifyError e) {
                // SDK_INT not available: keep the default level
            }
        }

        return sdkLevel;
    }
}
