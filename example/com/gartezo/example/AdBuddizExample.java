/*
 * Builds a demo activity under Robolectric on a 360x640 dp xhdpi screen, wrapping a white text
 * view in a CloseButtonLayout with a red circle as its close icon, then prints what the SDK's
 * device helpers report. The run grants network-state permission, builds the activity, polls
 * AdInfoStore while the advertising-id fetch that AdBuddiz.init started runs, and finally taps
 * once in the close area and once in the middle of the content, so the printed output shows
 * whether onClose fired.
 */
package com.gartezo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gartezo.adbuddiz.sdk.AdBuddiz;
import com.gartezo.adbuddiz.sdk.util.AdInfoStore;
import com.gartezo.adbuddiz.sdk.util.device.ABScreenHelper;
import com.gartezo.adbuddiz.sdk.util.device.ABScreenType;
import com.gartezo.adbuddiz.sdk.util.device.AndroidVersion;
import com.gartezo.adbuddiz.sdk.util.device.CountryCode;
import com.gartezo.adbuddiz.sdk.util.device.DisplayUtils;
import com.gartezo.adbuddiz.sdk.util.device.NetworkState;
import com.gartezo.adbuddiz.sdk.util.device.OrientationHelper;
import com.gartezo.adbuddiz.sdk.util.device.ViewPaddingHelper;
import com.gartezo.adbuddiz.sdk.view.CloseButtonLayout;
import com.gartezo.adbuddiz.sdk.view.CloseListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An app's activity using the com.gartezo part, run on Robolectric as the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdBuddizExample {

    /**
     * onCreate builds the view tree; frame and content are kept as fields so the test can read the
     * content's bounds and send touches to the frame.
     */
    public static class DemoActivity extends Activity {
        CloseButtonLayout frame;
        View content;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Stores the application context that AdBuddiz.getContext returns and starts the
            // advertising-id fetch on its own thread, so the id can arrive while the test runs.
            AdBuddiz.init(this);

            FrameLayout container = new FrameLayout(this);
            ViewPaddingHelper.applyPadding(container);

            // placeholder close icon: a solid red circle
            ShapeDrawable icon = new ShapeDrawable(new OvalShape());
            icon.getPaint().setColor(Color.RED);
            // At xhdpi density 2.0, 40 dp rounds to 80 px, and the bounds give the oval an 80x80
            // px drawing area.
            int size = DisplayUtils.dpToPx(this, 40);
            icon.setBounds(0, 0, size, size);

            frame = new CloseButtonLayout(this, true);
            frame.setNormalIcon(icon);
            frame.setListener(new CloseListener() {
                @Override
                public void onClose() {
                    // This print is how the run's output shows which tap reached the close area.
                    System.out.println("CloseListener.onClose called");
                }
            });
            TextView text = new TextView(this);
            text.setText("Ad content");
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(Color.WHITE);
            content = text;
            frame.addView(content);
            container.addView(frame);
            setContentView(container);
        }
    }

    @Test
    public void run() throws Exception {
        // Granted on the application before anything queries the network state, so those queries
        // run with the permission present.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
        // setup() takes the activity through create, start and resume, so onCreate has already
        // built frame and content.
        DemoActivity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();

        System.out.println("screen type: " + ABScreenType.getScreenType(activity));
        System.out.println("asset type: " + ABScreenHelper.getAssetType());
        System.out.println("orientation: " + OrientationHelper.getOrientation());
        System.out.println("country code: " + CountryCode.getCountryCode(activity));
        System.out.println("network connected: " + NetworkState.isNetworkConnected(activity));
        System.out.println("wifi connected: " + NetworkState.isWifiConnected(activity));
        System.out.println("sdk level: " + AndroidVersion.getSdkLevel());
        // Polls up to 100 times with 20 ms sleeps, about 2 seconds, and stops as soon as an id is
        // stored; if none arrives the id prints as null.
        for (int i = 0; i < 100 && AdInfoStore.getAdId() == null; i++) {
            Thread.sleep(20);
        }
        System.out.println("advertising id: " + AdInfoStore.getAdId()
                + " (limit ad tracking: " + AdInfoStore.isLimitAdTracking() + ")");

        // the close icon's center sits 18dp left of the content's right edge, 2dp above its top
        View content = activity.content;
        System.out.println("tap in the close area:");
        // At density 2.0 this is 36 px left of the content's right edge and 4 px above its top;
        // getRight and getTop are relative to the frame, the same coordinates
        // frame.dispatchTouchEvent takes.
        tap(activity.frame, content.getRight() - DisplayUtils.dpToPx(activity, 18),
                content.getTop() - DisplayUtils.dpToPx(activity, 2));
        System.out.println("tap on the content:");
        // The middle of the content, also in frame coordinates.
        tap(activity.frame, content.getLeft() + content.getWidth() / 2, content.getTop() + content.getHeight() / 2);
        System.out.println("done");
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time, so the view sees a single 50 ms gesture at one point
        // with no meta keys.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
