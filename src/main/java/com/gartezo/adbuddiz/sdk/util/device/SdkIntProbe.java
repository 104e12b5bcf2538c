/*
 * Reads Build.VERSION.SDK_INT in a class of its own, so AndroidVersion can guard this one field
 * access.
 */
package com.gartezo.adbuddiz.sdk.util.device;

import android.annotation.SuppressLint;
import android.os.Build;

@SuppressLint("NewApi")
class SdkIntProbe {

    static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

}
