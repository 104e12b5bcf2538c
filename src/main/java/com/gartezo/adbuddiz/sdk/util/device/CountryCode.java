/*
 * Resolves a country code by trying the SIM country first, then the network country (skipped on
 * CDMA phones), then the locale country of the configuration. The first non-empty value wins. It
 * is upper-cased with Locale.US, so "us" becomes "US" whatever the default locale, and anything
 * longer than two characters is cut to its first two. The result can be empty if the locale has no
 * country.
 */
package com.gartezo.adbuddiz.sdk.util.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class CountryCode {

    public static String getCountryCode(Context context) {
        String countryCode = null;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String simCountry = telephonyManager.getSimCountryIso();
        if (simCountry != null && simCountry.length() != 0) {
            countryCode = simCountry;
        } else {
            // network country is not reliable on CDMA phones
            if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = telephonyManager.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() != 0) {
                    countryCode = networkCountry;
                }
            }
        }

        if (countryCode == null || countryCode.length() == 0) {
            countryCode = context.getResources().getConfiguration().locale.getCountry();
        }

        if (countryCode != null) {
            countryCode = countryCode.toUpperCase(Locale.US);
        }

        if ((countryCode != null) && (countryCode.length() > 2)) {
            countryCode = countryCode.substring(0, 2);
        }

        return countryCode;
    }

}
