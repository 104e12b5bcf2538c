/*
 * Stand-in for the AIR runtime's FREContext (com.adobe.fre), which no registry serves: called
 * members only. The host hands it the Activity; status events go to the log and are kept for
 * the host to read, as AIR hands them to the app's listener.
 */
package com.adobe.fre;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {

    private Activity activity;
    private final List<String> statusEvents = new ArrayList<String>();

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        Log.i("FREContext", "status event: code '" + code + "', level '" + level + "'");
        synchronized (statusEvents) {
            // Keeps only the level; AIR's status event carries both code and level.
            statusEvents.add(level);
        }
    }

    /** The runtime's side: the host Activity that the context runs in. */
    public void setActivity(Activity hostActivity) {
        activity = hostActivity;
    }

    /** The runtime's side: the levels of the status events dispatched so far. */
    public List<String> getStatusEvents() {
        synchronized (statusEvents) {
            return new ArrayList<String>(statusEvents);
        }
    }
}
