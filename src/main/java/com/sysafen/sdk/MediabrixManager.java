/*
 * Wraps the Mediabrix ad SDK so the game can show one rewarded "helper video", which it keeps
 * loaded ahead of time. onCreate reads the base URL, app id and ad targets from manifest
 * meta-data, then initializes the SDK with this object as its event listener, but only below API
 * level 20. After that, SDK callbacks drive a cycle: onStarted fetches the first video and
 * onAdReady marks it ready. showHelperVideo plays it, and onAdClosed fetches the next one. Reward
 * and dismissal outcomes go to CommandShowAdHandler. Boolean fields on the singleton record the
 * stage of this cycle and are shared by the lifecycle wrappers, the UI-thread load, the show
 * thread and the callbacks.
 */
package com.sysafen.sdk;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.sysafen.adsorb.tracking.ImpressionTracker;
import com.sysafen.sdk.showAd.CommandShowAdHandler;
import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;

import java.util.HashMap;

public class MediabrixManager implements IAdEventsListener
{

    // Log Title
    private static String         TAG                 = "FGLSDK::MediabrixManager";

    //Singletons
    private static MediabrixManager m_instance          = null;

    // Booleans
    Boolean        m_initialized       = false;
    /**
     * Becomes true only after MediabrixAPI.initialize returns without throwing. Both
     * isHelperVideoReady and showHelperVideoInternal require it.
     */
    Boolean        m_configured        = false;
    /**
     * Set once, by the first onStarted. onResume refetches only after this is true.
     */
    Boolean        m_serviceStarted    = false;
    /**
     * Set by onResume and cleared by onPause when it forwards the pause, so each resume is paused
     * at most once.
     */
    Boolean        m_serviceRunning    = false;
    /**
     * True from onAdReady until a show consumes the video or onAdUnavailable reports it missing.
     */
    Boolean        m_helperVideoReady  = false;
    /**
     * Reset before each show, so onAdRewardConfirmation grants at most one reward per showing.
     */
    Boolean        m_helperRewardReported = false;
    /**
     * True from doFetchHelperVideo until onAdReady or onAdUnavailable for the views target.
     */
    Boolean        m_fetchingHelperAd  = false;
    /**
     * True from the moment the show thread calls show until onAdClosed or onAdUnavailable, which
     * then report the dismissal.
     */
    Boolean        m_showingHelperAd   = false;

    // State
    Activity       m_activity          = null;
    /**
     * Replaced on every fetch; show, grant, close and failure events are logged against the
     * tracker of the latest fetch.
     */
    ImpressionTracker m_helperImpressionTracker = null;

    /**
     * Extra values passed with every load. The map is created only once the base URL and app id
     * are found, so doFetchHelperVideo does nothing before then.
     */
    HashMap<String,String> m_helperVars;

    //config
    String         BASE_URL            = "";
    String         APP_ID              = "";
    String         AD_TARGET_FLEX      = "";
    String         AD_TARGET_VIEWS     = "";
    String         AD_TARGET_REWARD    = "";

    //Lazily creates the singleton instance
    static MediabrixManager getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new MediabrixManager();
        }
        return m_instance;
    }

    //Static Wrapper Functions

    public static void onCreate( Activity activity )
    {
        Log.d(TAG,"onCreate");
        // These caption, entice, reward, button and icon values end up in m_helperVars and go with
        // every helper video load.
        getInstance().onCreateInternal(
            activity, 
            "Remove ads?", 
            "Watch a short message and suspend ads for", 
            "2 hours!", 
            "Tap to remove ads",
            "http://sites.mpstatic.com/enhance/assets/no_ads.png" );
    }

    public static void onDestroy( Activity activity )
    {
        Log.d(TAG,"onDestroy");
        // nothing to do
    }

    public static void onPause( Activity activity )
    {
        Log.d(TAG,"onPause");
        // While a helper video is still loading, the pause is not forwarded and m_serviceRunning
        // stays true.
        if( getInstance().m_serviceRunning == true )
        {
            if ( getInstance().m_fetchingHelperAd == false )
            {
                getInstance().m_serviceRunning = false;
                Log.d(TAG,"onPause: do pause");
                MediabrixAPI.getInstance().onPause(activity);
            }
        }
    }

    public static void onResume( Activity activity )
    {
        Log.d(TAG,"onResume");
        // Refreshes the stored activity, so later loads, shows and handler calls use the resumed
        // one.
        getInstance().m_activity = activity;
        getInstance().m_serviceRunning = true;
        MediabrixAPI.getInstance().onResume(activity);
        // A helper video that failed to load is asked for again when the game resumes.
        if( getInstance().m_serviceStarted && !getInstance().m_helperVideoReady && !getInstance().m_fetchingHelperAd && !getInstance().m_showingHelperAd )
        {
            getInstance().doFetchHelperVideo();
        }
    }

    public static boolean isHelperVideoReady()
    {
        // Returns false before a successful initialize, even if a ready flag were set.
        return (getInstance().m_configured) && getInstance().m_helperVideoReady;
    }

    public static void showHelperVideo()
    {
        getInstance().showHelperVideoInternal();
    }

    // Methods

    void onCreateInternal( Activity activity, String strCaption, String strEnticeText, String strReward, String strButtonLabel, String iconUrl )
    {
        // Stored before the m_initialized check, so repeat onCreate calls still update the
        // activity.
        m_activity = activity;

        if (m_initialized == false)
        {
            // Set before the manifest is read, so a missing configuration is not read again on
            // later onCreate calls.
            m_initialized = true;

            // read the configuration from the manifest

            String base_url = null;
            String app_id = null;
            String ad_target_flex = null;
            String ad_target_views = null;
            String ad_target_reward = null;

            try
            { 
                // A manifest without meta-data makes ai.metaData null. The resulting exception is
                // caught, all values stay null, and the check below returns.
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo( activity.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES );

                base_url = ai.metaData.getString( "fgl.mediabrix.base_url" );
                app_id = ai.metaData.getString( "fgl.mediabrix.app_id" );
                ad_target_flex = ai.metaData.getString( "fgl.mediabrix.ad_target_flex" );
                ad_target_views = ai.metaData.getString( "fgl.mediabrix.ad_target_views" );
                ad_target_reward = ai.metaData.getString( "fgl.mediabrix.ad_target_reward" );
            }
            catch (Exception e)
            { 
                // ignore
            }

            // Only base_url and app_id are required; the flex and reward targets may still be null
            // when copied below, and a missing views target keeps its empty default.
            if ((base_url == null) || (app_id == null) )
            {
                Log.d( TAG, "not configured");
                return;
            }

            BASE_URL = base_url;
            APP_ID = app_id;
            AD_TARGET_FLEX = ad_target_flex;
            // Keeping the empty default instead of null lets the callbacks call
            // AD_TARGET_VIEWS.equals(target) without a null check.
            AD_TARGET_VIEWS = (ad_target_views != null) ? ad_target_views : AD_TARGET_VIEWS;
            AD_TARGET_REWARD = ad_target_reward;

            m_helperVars = new HashMap<String,String>();
            m_helperVars.put( "rescueTitle", strCaption );
            m_helperVars.put( "enticeText", strEnticeText );
            m_helperVars.put( "rewardText", strReward );
            m_helperVars.put( "optinbuttonText", strButtonLabel );
            m_helperVars.put( "rewardIcon", iconUrl );

            // Mediabrix is only enabled on OS versions below API level 20
            if (Build.VERSION.SDK_INT < 20 )
            {
                try
                { 
                    // Passing this registers the manager as the listener, so onStarted, onAdReady
                    // and the other callbacks below arrive here.
                    MediabrixAPI.getInstance().initialize( activity, BASE_URL, APP_ID, this);

                    Log.d( TAG, "initialized");

                    m_configured = true;
                }
                catch (Exception e)
                { 
                    Log.d( TAG, "exception in initialize: " + e.toString() );  
                    e.printStackTrace();
                }
            }
            else
            {
                Log.d( TAG, "disabled due to running on unsupported OS version " + Build.VERSION.SDK_INT);  
            } // supported OS check
        }
    }

    //
    // doFetchHelperVideo() -
    //    call 'load()' for a new Video to be used as the Helper Video
    //

    private void doFetchHelperVideo()
    {
        // Needs both an activity and the helper map, so no fetch happens before configuration
        // succeeds.
        if( m_activity != null && m_helperVars != null )
        {
            // A new tracker for each fetch replaces the previous one.
            m_helperImpressionTracker = AdsorbEvent.logImpression("rewarded","mediabrix");
    
            // Set before the load is posted, so onPause and onResume treat the fetch as in
            // progress at once.
            m_fetchingHelperAd = true;
            // The load call is posted to the activity's UI thread, whatever thread this method
            // runs on.
            m_activity.runOnUiThread(
                new Runnable() 
                {
                    public void run() 
                    {
                        try
                        { 
                            Log.d( TAG, "load helper video for "+AD_TARGET_VIEWS );
                            MediabrixAPI.getInstance().load( m_activity, AD_TARGET_VIEWS, m_helperVars);
                        }
                        catch (Exception e)
                        { 
                            Log.d( TAG, "exception loading helper video: " + e.toString() );
                        }
                    } // run()
                } // runnable
            ); // runOnUiThread
        }
    }

    //
    // showHelperVideoInternal() :
    //  shows the helper video fetched by doFetchHelperVideo()
    //

    public void showHelperVideoInternal()
    {
        if( m_configured ==true && m_helperVideoReady == true )
        {
            // The video is used up by this show; onAdReady marks the next one ready.
            m_helperVideoReady = false;
            // The show runs on a new thread after a 100 ms sleep, so this method returns at once.
            // An interrupted sleep is ignored and the show goes ahead.
            Thread myThread = new Thread()
            { 
                @Override 
                public void run()  
                {
                    try 
                    {
                        sleep(100);
                    }
                    catch( Exception ignore )
                    {
                    }
                    // Without an activity, nothing is shown and no dismissal is reported.
                    if( m_activity != null )
                    {
                        Log.d(TAG,"show helper video now for " + AD_TARGET_VIEWS );
                        // Cleared just before the show, so the confirmation that follows grants
                        // exactly one reward.
                        m_helperRewardReported = false;
                        AdsorbEvent.logEvent( m_helperImpressionTracker, "helper_display_present", "enhance" );
                        // Set before show, so the onAdClosed or onAdUnavailable for this showing
                        // sends the dismissal.
                        m_showingHelperAd = true;
                        MediabrixAPI.getInstance().show(m_activity, AD_TARGET_VIEWS);
                    }
                }  
            };  
            myThread.start();

        }
        else
        {
            Log.d(TAG,"not configured or no helper video ready" );
            // A request that cannot be served is answered at once with a dismissal, the same
            // outcome a closed video reports.
            CommandShowAdHandler.onVideoRewardDismissed( m_activity );
        }
    }

    @Override
    public void onStarted( String status )
    {
        Log.d( TAG,"onServiceStarted()" );
        // Only the first start triggers a fetch; after that, new videos are fetched from
        // onAdClosed, or from onResume after a failed load.
        if( m_serviceStarted == false )
        {
            m_serviceStarted = true;
            Log.d( TAG,"fetch pending helper video now");
            doFetchHelperVideo();
        }
    }

    @Override
    public void onAdReady( String target )
    {
        Log.d( TAG,"onAdReady("+target+")" );
        // Callbacks for any other target are ignored.
        if( AD_TARGET_VIEWS.equals(target) )
        {
            Log.d( TAG,"helper video is ready");
            m_fetchingHelperAd =  false;
            m_helperVideoReady = true;
        }
    }

    @Override
    public void onAdRewardConfirmation( String target )
    {
        Log.d( TAG,"onAdRewardConfirmation("+target+")" );
        if( AD_TARGET_VIEWS.equals(target) )
        {
            Log.d( TAG,"grant reward for helper video" );
            // A repeated confirmation for the same showing grants nothing, because the flag stays
            // set until the next show.
            if( m_helperRewardReported == false)
            {
                m_helperRewardReported = true;
                AdsorbEvent.logEvent( m_helperImpressionTracker, "helper_grant" );
                CommandShowAdHandler.onVideoRewardGranted( m_activity );
            }
        }
    }

    @Override
    public void onAdClosed( String target )
    {
        Log.d( TAG,"onAdClosed("+target+")" );
        if( AD_TARGET_VIEWS.equals(target) )
        {
            Log.d( TAG,"helper video dismissed" );
            AdsorbEvent.logEvent( m_helperImpressionTracker, "helper_display_success" );
            Log.d( TAG,"fetch new helper video now" );
            // The next video is requested before the dismissal is reported, so m_fetchingHelperAd
            // is already true by the time the game hears of the close.
            doFetchHelperVideo();

            // Clearing the flag ensures the dismissal for a showing is reported once, even if
            // onAdUnavailable follows.
            if( m_showingHelperAd )
            {
                m_showingHelperAd = false;
                CommandShowAdHandler.onVideoRewardDismissed( m_activity );
            }
        }
    }

    @Override
    public void onAdUnavailable( String target )
    {
        Log.d( TAG,"onAdUnavailable("+target+")" );
        if( AD_TARGET_VIEWS.equals(target) )
        {
            Log.d( TAG,"helper video unavailable" );
            m_fetchingHelperAd =  false;
            // With ready and fetching both false, the next onResume after the service has started
            // will request a new helper video.
            m_helperVideoReady = false;
            AdsorbEvent.logEvent( m_helperImpressionTracker, "helper_display_fail", "Unavailable" );

            if( m_showingHelperAd == true )
            {
                m_showingHelperAd = false;
                CommandShowAdHandler.onVideoRewardDismissed( m_activity );
            }
        }
    }
}
