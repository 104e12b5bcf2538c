/*
 * Sets a view's padding from the ABScreenType of its context, computing dp values from a 26 dp
 * base and converting each one to pixels through DisplayUtils.dpToPx.
 */
package com.gartezo.adbuddiz.sdk.util.device;

import android.view.View;

public class ViewPaddingHelper {

    private static int getHorizontalPadding(ABScreenType screenType) {
        return (int) (26.0D * screenType.getPaddingRatio());
    }

    /**
     * The left, right and bottom sides all use the horizontal value, and only the top uses the top
     * ratio and delta. On a PHONE this gives 26 dp on three sides and 16 dp on top.
     */
    public static void applyPadding(View view) {
        ABScreenType screenType = ABScreenType.getScreenType(view.getContext());
        view.setPadding(
                DisplayUtils.dpToPx(view.getContext(), getHorizontalPadding(screenType)),
                DisplayUtils.dpToPx(view.getContext(), getTopPadding(screenType)),
                DisplayUtils.dpToPx(view.getContext(), getHorizontalPadding(screenType)),
                DisplayUtils.dpToPx(view.getContext(), getHorizontalPadding(screenType)));
    }

    private static int getTopPadding(ABScreenType screenType) {
        // The ratio product is truncated before the delta is added. For SMALL this is (int)(26 ×
        // 0.3) = 7, plus 0.
        return (int) (26.0D * screenType.getTopPaddingRatio()) + screenType.getTopPaddingDelta();
    }

}
