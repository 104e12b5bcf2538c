/*
 * Robolectric tests of the device helpers: network state with and without the permission, country
 * code falling back from SIM to network to locale, the SDK level when the release string is "1.5",
 * package lookup, and the advertising-id fetch that AdBuddiz.init starts in the background. Each
 * test begins from a store with no id, then runs a fresh init.
 */
package com.gartezo.adbuddiz.sdk.util.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.gartezo.adbuddiz.sdk.AdBuddiz;
import com.gartezo.adbuddiz.sdk.util.AdInfoStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Sets the stored id to null and limit tracking to false before init, so the polling loop
        // later waits for this init's fetch and not one left over from an earlier test.
        AdInfoStore.updateAdInfo(null, false);
        AdBuddiz.init(app);
    }

    @Test
    public void networkStateNeedsThePermission() {
        // without ACCESS_NETWORK_STATE: assumed connected, Wi-Fi unknown
        assertTrue(NetworkState.isNetworkConnected(app));
        assertNull(NetworkState.isWifiConnected(app));

        // Once the permission is granted, the shadow's default active network counts as connected
        // but is not reported as Wi-Fi.
        shadowOf(app).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
        assertTrue(NetworkState.isNetworkConnected(app));
        assertEquals(Boolean.FALSE, NetworkState.isWifiConnected(app));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is read as no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkState.isNetworkConnected(app));
        // no Wi-Fi hardware: no Wi-Fi network info, so not connected
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertEquals(Boolean.FALSE, NetworkState.isWifiConnected(app));
    }

    @Test
    public void countryCodeFallsBackFromSimToNetworkToLocale() {
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setSimCountryIso("fr");
        telephony.setNetworkCountryIso("de");
        assertEquals("FR", CountryCode.getCountryCode(app));
        // An empty SIM country falls through to the network country, upper-cased: "de" becomes
        // "DE".
        telephony.setSimCountryIso("");
        assertEquals("DE", CountryCode.getCountryCode(app));
        // CDMA network countries are not trusted: the locale's country is used
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        // Changes the locale region to GB while the SIM country is still empty.
        RuntimeEnvironment.setQualifiers("en-rGB");
        assertEquals("GB", CountryCode.getCountryCode(app));
        // A SIM value still beats the locale, and the three-letter "usa" comes back as "US", so
        // the result is more than an upper-cased copy of the input.
        telephony.setSimCountryIso("usa");
        assertEquals("US", CountryCode.getCountryCode(app));
    }

    @Test
    public void sdkLevelFallsBackTo3OnAndroid15() {
        // Before any change the helper reports 35, the level this runner emulates.
        assertEquals(35, AndroidVersion.getSdkLevel());
        assertTrue(AndroidVersion.isModernSdk());
        String release = Build.VERSION.RELEASE;
        // Only RELEASE changes and SDK_INT stays as it was, so the 3 must come from the "1.5"
        // string.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "1.5");
        try {
            assertEquals(3, AndroidVersion.getSdkLevel());
            assertFalse(AndroidVersion.isModernSdk());
        } finally {
            // Restored even when an assertion fails, because the field is static.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", release);
        }
    }

    @Test
    public void packageCheckNeedsANameAndAnInstalledPackage() {
        // The app's own package is present under Robolectric, so it serves as a name known to be
        // installed.
        assertTrue(PackageChecker.isPackageInstalled(app, app.getPackageName()));
        assertFalse(PackageChecker.isPackageInstalled(app, "no.such.package"));
        // A null name gives false rather than an exception.
        assertFalse(PackageChecker.isPackageInstalled(app, null));
    }

    @Test
    public void initStoresTheAdvertisingIdInTheBackground() throws InterruptedException {
        assertSame(app, AdBuddiz.getContext());
        // Polls up to 250 times at 20 ms, about 5 s in all, and stops as soon as the background
        // fetch has stored an id.
        for (int i = 0; i < 250 && AdInfoStore.getAdId() == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(AdInfoStore.getAdId());
        assertFalse(AdInfoStore.isLimitAdTracking());

        // a failed fetch still updates the store, with no id
        new AdIdFetcher(null).run();
        // The fetcher built with null runs on this thread and clears the id that init stored.
        assertNull(AdInfoStore.getAdId());
    }
}
