/*
 * Answers connectivity questions through ConnectivityManager, but only when the app holds
 * ACCESS_NETWORK_STATE, which is checked on the global AdBuddiz context. The two methods handle a
 * missing permission differently: the general check assumes a connection, while the Wi-Fi check
 * reports that it does not know.
 */
package com.gartezo.adbuddiz.sdk.util.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gartezo.adbuddiz.sdk.AdBuddiz;

public class NetworkState {

    public static boolean isNetworkConnected(Context context) {
        // Starts as true so that a missing permission reports connected. Once the permission is
        // present, the result is true only if an active network exists and is connected.
        boolean isConnected = true;

        if (PermissionChecker.hasPermission(AdBuddiz.getContext(), "ACCESS_NETWORK_STATE")) {
            isConnected = false;

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                if ((networkInfo != null) && (networkInfo.isConnected())) {
                    isConnected = true;
                }
            }
        }

        return isConnected;
    }

    /**
     * Returns a Boolean with three states: null when the permission or the ConnectivityManager is
     * missing, true when Wi-Fi is connected, and false otherwise, including when no Wi-Fi network
     * info exists.
     */
    public static Boolean isWifiConnected(Context context) {
        Boolean isConnected = null;

        if (PermissionChecker.hasPermission(AdBuddiz.getContext(), "ACCESS_NETWORK_STATE")) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                isConnected = (networkInfo != null) && networkInfo.isConnected();
            }
        }

        return isConnected;
    }

}
