/*
 * Puts back, by reflection, the static fields of the redirects, the show handlers, the managers
 * and the bundled SDK classes to empty values: null, false, zero, IDLE or an emptied list. Fields
 * are named by strings, so renaming one of them breaks reset at run time with a reflection error,
 * not at compile time.
 */
package com.sysafen;

import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import com.mediabrix.android.api.MediabrixAPI;
import com.sysafen.redirect.chartboost.Chartboost;
import com.sysafen.sdk.AppEnvoyManager;
import com.sysafen.sdk.MediabrixManager;
import com.sysafen.sdk.showAd.AdOriginalNetwork;
import com.sysafen.sdk.showAd.AdShowBase;
import com.sysafen.sdk.showAd.CommandShowAdHandler;

import java.util.Collection;

/**
 * The redirects, the handler and the managers keep their state in statics, which outlive a test
 * in Robolectric's reused sandbox: each test starts from a fresh process's state.
 */
public final class SdkState {

    /**
     * ClassNotFoundException can come only from looking up the nested AdState enum by name.
     */
    public static void reset() throws ClassNotFoundException {
        setStaticField(Chartboost.class, "m_hostActivity", null);
        setStaticField(Chartboost.class, "m_location", null);
        setStaticField(Chartboost.class, "m_gameDelegate", null);
        // The binary name with '$' is what Class.forName needs to reach a nested class; IDLE is
        // then read as a static field of that enum.
        setStaticField(Chartboost.class, "m_adState",
                getStaticField(Class.forName("com.sysafen.redirect.chartboost.Chartboost$AdState"), "IDLE"));
        ((Collection<?>) getStaticField(com.sysafen.redirect.oldadmob.InterstitialAd.class, "m_interstitialList")).clear();
        ((Collection<?>) getStaticField(com.sysafen.redirect.admob.InterstitialAd.class, "m_interstitialList")).clear();
        setStaticField(AdOriginalNetwork.class, "isAdReady", false);
        setStaticField(AdShowBase.class, "adActivity", null);
        setStaticField(CommandShowAdHandler.class, "adsSuspendedUntil", 0L);
        setStaticField(MediabrixManager.class, "m_instance", null);
        setStaticField(AppEnvoyManager.class, "mInstance", null);
        setStaticField(AppEnvoyManager.class, "isInitialized", false);
        setStaticField(AppEnvoyManager.class, "isReady", false);
        // The Chartboost SDK class keeps its delegate and cache in statics too, so a location
        // cached in one test would otherwise still be cached in the next.
        setStaticField(com.chartboost.sdk.Chartboost.class, "delegate", null);
        ((Collection<?>) getStaticField(com.chartboost.sdk.Chartboost.class, "cached")).clear();
        setStaticField(MediabrixAPI.class, "instance", null);
    }
}
