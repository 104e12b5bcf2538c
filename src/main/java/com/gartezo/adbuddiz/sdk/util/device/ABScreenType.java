/*
 * Sorts the device into one of four size classes and gives each class the ratios and offset that
 * ViewPaddingHelper uses to size view padding. getScreenType first tests whether the screen is too
 * short in dp, using the current orientation, and only then uses the physical diagonal to pick
 * between phone and tablet sizes.
 */
package com.gartezo.adbuddiz.sdk.util.device;

import android.content.Context;

import com.gartezo.adbuddiz.sdk.model.ABOrientation;

public enum ABScreenType {

    /**
     * Arguments are horizontal ratio, top ratio and top delta in dp. With a 26 dp base, the top
     * padding is 7 dp for SMALL ((int)7.8 + 0), 16 for PHONE, 42 for SMALL_TABLET and 94 for
     * BIG_TABLET.
     */
    SMALL(1D, 0.3D, 0),
    PHONE(1D, 1D, -10),
    SMALL_TABLET(2D, 2D, -10),
    BIG_TABLET(4D, 4D, -10);

    private int topPaddingDelta;
    private double paddingRatio;
    private double topPaddingRatio;

    private static final double MIN_DIAG_SMALL_TABLET = 6.0D;
    private static final double MIN_DIAG_BIG_TABLET = 9.0D;

    /**
     * Minimum dp length of the long side before a screen stops counting as small.
     */
    private static final int NORMAL_SCREEN_HEIGHT_PORTRAIT = 470;

    ABScreenType(double paddingRatio, double topPaddingRatio, int topPaddingDelta) {
        this.paddingRatio = paddingRatio;
        this.topPaddingRatio = topPaddingRatio;
        this.topPaddingDelta = topPaddingDelta;
    }

    /**
     * SMALL is tested first, so a short screen is SMALL whatever its diagonal. Otherwise the
     * larger threshold is checked before the smaller one: a 10-inch diagonal is BIG_TABLET, 7
     * inches is SMALL_TABLET and 5 inches is PHONE.
     */
    public static ABScreenType getScreenType(Context context) {
        double diagInch = ABScreenHelper.getScreenDiagonal(context);
        if (isSmallScreen(context)) {
            return SMALL;
        } else if (diagInch >= MIN_DIAG_BIG_TABLET) {
            return BIG_TABLET;
        } else if (diagInch >= MIN_DIAG_SMALL_TABLET) {
            return SMALL_TABLET;
        } else {
            return PHONE;
        }
    }

    /**
     * Measures the side that is vertical in portrait, which is the width once the display is
     * landscape. For example, 360x640 dp in portrait has a height of 640, which is not below 470,
     * so the screen is not small.
     */
    private static boolean isSmallScreen(Context context) {
        if (OrientationHelper.getOrientation() == ABOrientation.PORT) {
            return (ABScreenHelper.getHeightDp(context) < NORMAL_SCREEN_HEIGHT_PORTRAIT);
        } else {
            return (ABScreenHelper.getWidthDp(context) < NORMAL_SCREEN_HEIGHT_PORTRAIT);
        }
    }

    public double getPaddingRatio() {
        return paddingRatio;
    }

    public int getTopPaddingDelta() {
        return topPaddingDelta;
    }

    public double getTopPaddingRatio() {
        return topPaddingRatio;
    }

}
