/*
 * Robolectric tests that classify the screen from qualifier strings, then check the padding, asset
 * type and orientation that follow from it. typeAt changes the running environment before asking
 * ABScreenType. Every later helper call in the same test therefore sees the screen that was set
 * last.
 */
package com.gartezo.adbuddiz.sdk.util.device;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.gartezo.adbuddiz.sdk.AdBuddiz;
import com.gartezo.adbuddiz.sdk.model.ABOrientation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenTypeTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AdBuddiz.init(app);
    }

    /**
     * The qualifiers stay applied after this returns, which the padding and orientation checks
     * that follow rely on.
     */
    private ABScreenType typeAt(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        return ABScreenType.getScreenType(app);
    }

    @Test
    public void phonePaddingIs26dpSidesAnd16dpTop() {
        assertEquals(ABScreenType.PHONE, typeAt("w360dp-h640dp-xhdpi"));
        View view = new View(app);
        ViewPaddingHelper.applyPadding(view);
        // At xhdpi one dp is 2 px: 26 dp on the sides and bottom gives 52, and 16 dp on top gives
        // 32.
        assertEquals(52, view.getPaddingLeft());
        assertEquals(32, view.getPaddingTop());
        assertEquals(52, view.getPaddingRight());
        assertEquals(52, view.getPaddingBottom());
        assertEquals(ABScreenHelper.AssetType.PHONE, ABScreenHelper.getAssetType());
    }

    @Test
    public void tabletsByDiagonalWithTheirPadding() {
        // 600x960 at 160 dpi: 3.75 by 6 inches, about 7.1
        assertEquals(ABScreenType.SMALL_TABLET, typeAt("w600dp-h960dp-mdpi"));
        assertEquals(ABScreenHelper.AssetType.TABLET, ABScreenHelper.getAssetType());
        // 800x1280 at 160 dpi: about 9.4 inches
        assertEquals(ABScreenType.BIG_TABLET, typeAt("w800dp-h1280dp-mdpi"));
        View view = new View(app);
        ViewPaddingHelper.applyPadding(view);
        // At mdpi a dp is one pixel, so these are 104 dp on the sides and 94 dp on top.
        assertEquals(104, view.getPaddingLeft());
        assertEquals(94, view.getPaddingTop());
    }

    @Test
    public void shortScreenIsSmallWhateverItsDiagonal() {
        // portrait compares the height, landscape the width, with 470dp
        assertEquals(ABScreenType.SMALL, typeAt("w320dp-h400dp-ldpi"));
        View view = new View(app);
        ViewPaddingHelper.applyPadding(view);
        // 26dp and (int) 7.8dp at 0.75 px per dp
        assertEquals(20, view.getPaddingLeft());
        assertEquals(5, view.getPaddingTop());
        // In landscape the 640 dp width is compared; it is above 470, so the screen stays PHONE.
        assertEquals(ABScreenType.PHONE, typeAt("w640dp-h360dp-land-xhdpi"));
        // OrientationHelper reads the qualifiers that typeAt has just set.
        assertEquals(ABOrientation.LAND, OrientationHelper.getOrientation());
        // A landscape width of 460 dp is below 470, so SMALL.
        assertEquals(ABScreenType.SMALL, typeAt("w460dp-h320dp-land-xhdpi"));
    }

    @Test
    public void squareDisplayTakesTheConfiguredOrientation() {
        // With equal width and height the shape cannot decide, so the land or port qualifier
        // settles it.
        RuntimeEnvironment.setQualifiers("w400dp-h400dp-land");
        assertEquals(ABOrientation.LAND, OrientationHelper.getOrientation());
        RuntimeEnvironment.setQualifiers("w400dp-h400dp-port");
        assertEquals(ABOrientation.PORT, OrientationHelper.getOrientation());
    }
}
