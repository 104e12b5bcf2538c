package com.gartezo.adbuddiz.sdk.util.device;

import android.content.Context;

public class DisplayUtils {

    /**
     * Density-independent pixels to pixels, rounded; for example 45 dp at density 2.0 gives 90 px.
     */
    public static int dpToPx(Context context, int dp) {
        // Math.round rounds halves up: 1 dp at density 1.5 is 1.5 px, which gives 2.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

}
