/*
 * Stand-in for the Mediabrix SDK, a video ad service that no registry serves: called members only.
 * initialize starts the service, load readies a target (with no connected network it answers that
 * the target is unavailable), and show plays a readied target's video
 * on the activity's UI thread: the viewer earns the reward and closes it. Showing a target that is
 * not ready answers that it is unavailable.
 */
package com.mediabrix.android.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MediabrixAPI {

    private static MediabrixAPI instance;

    private IAdEventsListener listener;
    private final Set<String> ready = new HashSet<String>();

    public static MediabrixAPI getInstance() {
        if (instance == null) {
            instance = new MediabrixAPI();
        }
        return instance;
    }

    public void initialize(Context context, String baseUrl, String appId, IAdEventsListener eventsListener) {
        listener = eventsListener;
        listener.onStarted("started");
    }

    public void load(Context context, String target, HashMap<String, String> vars) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            listener.onAdUnavailable(target);
            return;
        }
        ready.add(target);
        listener.onAdReady(target);
    }

    public void show(Activity activity, final String target) {
        final boolean wasReady = ready.remove(target);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (wasReady) {
                    listener.onAdRewardConfirmation(target);
                    listener.onAdClosed(target);
                } else {
                    listener.onAdUnavailable(target);
                }
            }
        });
    }

    public void onPause(Context context) {
    }

    public void onResume(Context context) {
    }
}
