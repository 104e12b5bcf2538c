/*
 * Reads the app's manifest meta-data once, on the first onCreate call, and sets up AppEnvoy
 * through CoreSDK only when the "fgl.appenvoy.enabled" flag is true. When the "fgl.appenvoy.debug"
 * flag is also set, the SDK config is verified before setup. The public static wrapper routes each
 * call to a lazily created singleton. Static flags record whether initialization was attempted and
 * whether setup finished.
 */
package com.sysafen.sdk;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.mobileposse.client.sdk.core.CoreSDK;

public class AppEnvoyManager {

    // Log Title
    private static String         TAG                 = "FGLSDK::AppEnvoyManager";

    //Singletons
    private static AppEnvoyManager mInstance          = null;

    // Booleans
    private static Boolean        isInitialized       = false;
    private static Boolean        isReady             = false;

    //Lazily creates the singleton instance
    private static AppEnvoyManager getInstance()
    {
        // Created on first use; every later call returns the same instance.
        if (mInstance == null)
        {
            mInstance = new AppEnvoyManager();
        }
        return mInstance;
    }

    //Static Wrapper Functions

    public static void onCreateStatic( Activity activity )
    {
        getInstance().onCreate( activity );
    }

    // Methods

    void onCreate( Activity activity )
    {
        Log.d( TAG, "init: " + activity.getPackageName() );

        // isInitialized is set before the manifest is read, so a failed read or a disabled flag is
        // not retried: later calls only log the package name.
        if (isInitialized == false)
        {
            isInitialized = true;

            // read the configuration from the manifest
            boolean bEnabled = false;

            // Any exception here leaves bEnabled false and AppEnvoy off. This includes a
            // NullPointerException when the manifest has no meta-data and ai.metaData is null.
            try
            { 
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                bEnabled = ai.metaData.getBoolean( "fgl.appenvoy.enabled", false );
            }
            catch (Exception e)
            { 
                // ignore
            }

            if (bEnabled == true)
            {
                try
                { 
                    Log.d(TAG, "Initialize AppEnvoy"); 

                    // This catch is separate, so a failure in the debug lookup or in verification
                    // skips only the check and still lets setUpAppEnvoy run.
                    try
                    {
                        ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                        boolean bDebug = ai.metaData.getBoolean( "fgl.appenvoy.debug", false );
                        if (bDebug)
                        {
                            Log.d(TAG, "Verify SDK config");
                            CoreSDK.getInstance().verifySDKConfig(activity );
                        }
                    } // end try
                    catch (Exception e)
                    { 
                        // ignore
                    }

                    // set up AppEnvoy
                    CoreSDK.getInstance().setUpAppEnvoy(activity);

                    // remember that we are ready
                    isReady = true;

                    Log.d(TAG, "Ready"); 
                }
                catch (Exception e)
                {
                    // Any exception from setup skips the isReady assignment, so isReady stays
                    // false.
                    Log.d( TAG, "exception while initializing: " + e.toString() );  
                }
            }
        }
    }

}
