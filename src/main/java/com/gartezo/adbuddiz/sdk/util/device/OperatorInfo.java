/*
 * Returns the network operator values straight from TelephonyManager: getNetworkOperator gives the
 * MCC+MNC digits and getNetworkOperatorName gives the display name. Both may be empty when the
 * device is not registered on a network.
 */
package com.gartezo.adbuddiz.sdk.util.device;

import android.content.Context;
import android.telephony.TelephonyManager;

public class OperatorInfo {

    public static String getNetworkOperator(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
    }

    public static String getNetworkOperatorName(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

}
