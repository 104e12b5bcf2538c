/*
 * Returns the manufacturer, model and CPU ABI fields of android.os.Build exactly as the platform
 * reports them.
 */
package com.gartezo.adbuddiz.sdk.util.device;

import android.annotation.SuppressLint;
import android.os.Build;

public class DeviceInfo {

    @SuppressLint("NewApi")
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    @SuppressLint("NewApi")
    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

}
