/*
 * Measures the display through the context's DisplayMetrics and derives its width and height in
 * dp, its density and its physical diagonal in inches. The diagonal feeds isTablet, which compares
 * it with the configured minTabletDiagonal, and getAssetType turns that answer into a PHONE or
 * TABLET asset type using the SDK-wide context.
 */
package com.gartezo.adbuddiz.sdk.util.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;

import com.gartezo.adbuddiz.sdk.AdBuddiz;
import com.gartezo.adbuddiz.sdk.util.ConfigStore;

public class ABScreenHelper {

    /**
     * Divides raw pixels by the density scale, e.g. 1080 px at density 3.0 gives 360 dp.
     */
    public static double getWidthDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (((double) dm.widthPixels / dm.density));
    }

    /**
     * The densityDpi read sits in its own method so the NewApi lint suppression covers only this
     * access.
     */
    @SuppressLint("NewApi")
    private static int getDensityDpi(DisplayMetrics dm) {
        return dm.densityDpi;
    }

    /**
     * Reads the screen of the global AdBuddiz context rather than a passed-in one, so that context
     * must already be set.
     */
    public static AssetType getAssetType() {
        return (isTablet(AdBuddiz.getContext())) ? AssetType.TABLET : AssetType.PHONE;
    }

    public static double getHeightDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (((double) dm.heightPixels / dm.density));
    }

    /**
     * Converts each side to inches by dividing pixels by dots per inch, then applies Pythagoras:
     * 1080x1920 at 480 dpi gives 2.25 and 4.0 inches, so sqrt(21.0625), about 4.59.
     */
    public static float getScreenDiagonal(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        double x = (dm.widthPixels) / (double) getDensityDpi(dm);
        double y = (dm.heightPixels) / (double) getDensityDpi(dm);

        return (float) Math.sqrt(((x * x) + (y * y)));
    }

    /**
     * The comparison is inclusive, so a diagonal exactly equal to the configured minimum counts as
     * a tablet.
     */
    public static boolean isTablet(Context context) {
        return ABScreenHelper.getScreenDiagonal(context) >= ConfigStore.getInstance().getConfig().minTabletDiagonal;
    }

    public static float getDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.density;
    }

    /**
     * Enums
     */
    public static enum AssetType {
        /**
         * Each constant carries a one-letter code, which getCode returns.
         */
        PHONE("P"), TABLET("T");

        private String code;

        AssetType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

}
