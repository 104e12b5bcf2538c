/*
 * Decides portrait or landscape from the default display of the global AdBuddiz context, so that
 * context must be set before any call.
 */
package com.gartezo.adbuddiz.sdk.util.device;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.WindowManager;

import com.gartezo.adbuddiz.sdk.AdBuddiz;
import com.gartezo.adbuddiz.sdk.model.ABOrientation;

public class OrientationHelper {

    public static ABOrientation getOrientation() {
        ABOrientation orientation;

        Context context = AdBuddiz.getContext();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // The greater dimension decides. Only a square display falls through to the
        // configuration's orientation, and any value there other than landscape, including
        // undefined, counts as portrait.
        if (display.getWidth() < display.getHeight()) {
            orientation = ABOrientation.PORT;
        } else if (display.getWidth() > display.getHeight()) {
            orientation = ABOrientation.LAND;
        } else {
            int screenOrientation = context.getResources().getConfiguration().orientation;

            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
                orientation = ABOrientation.PORT;
            else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
                orientation = ABOrientation.LAND;
            else
                orientation = ABOrientation.PORT;
        }

        return orientation;
    }

}
