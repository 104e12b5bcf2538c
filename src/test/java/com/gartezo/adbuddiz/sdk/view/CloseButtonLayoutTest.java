/*
 * Robolectric tests of CloseButtonLayout at xhdpi, where one dp is 2 px. They cover where a tap
 * counts as a close, how the content is inset for the border, and how content is scaled into the
 * free space. frameInPaddedContainer puts the frame in a padded container, lays it out at 720x1000
 * and wires a listener. That listener counts each close in the closes field, which the assertions
 * read.
 */
package com.gartezo.adbuddiz.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.gartezo.adbuddiz.sdk.util.device.DisplayUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CloseButtonLayoutTest {

    private Activity activity;
    /**
     * JUnit makes a new instance for each test method, so this count starts at zero in every test.
     */
    private int closes;

    @Before
    public void setUp() {
        // setup() creates, starts and resumes the activity, so setContentView and layout behave as
        // on a live screen.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private CloseButtonLayout frameInPaddedContainer(boolean closeEnabled, View content) {
        FrameLayout container = new FrameLayout(activity);
        // 50 px on the left, right and bottom and 30 px on top; the frame's left therefore lands
        // at 50.
        container.setPadding(50, 30, 50, 50);
        CloseButtonLayout frame = new CloseButtonLayout(activity, closeEnabled);
        frame.setListener(new CloseListener() {
            @Override
            public void onClose() {
                closes++;
            }
        });
        frame.addView(content);
        container.addView(frame);
        activity.setContentView(container);
        // Measured and laid out by hand, so child positions exist without waiting for a layout
        // pass.
        container.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY));
        container.layout(0, 0, 720, 1000);
        return frame;
    }

    /**
     * Sends a down and then an up at the same point 50 ms later, and returns whether the up event
     * was consumed.
     */
    private static boolean tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void closeTapReachesListenerOnlyInCloseAreaAndNormalState() {
        View content = new View(activity);
        CloseButtonLayout frame = frameInPaddedContainer(true, content);
        // The close point is 18 dp left of the content's right edge and 2 dp above its top.
        // Content positions are relative to the frame, which matches the coordinates that
        // dispatchTouchEvent on the frame expects.
        float closeX = content.getRight() - DisplayUtils.dpToPx(activity, 18);
        float closeY = content.getTop() - DisplayUtils.dpToPx(activity, 2);

        // A tap at the centre of the content lies outside the close area, so no close is counted.
        tap(frame, content.getLeft() + content.getWidth() / 2f, content.getTop() + content.getHeight() / 2f);
        assertEquals(0, closes);
        tap(frame, closeX, closeY);
        assertEquals(1, closes);
        // just outside the 45dp radius
        tap(frame, closeX - DisplayUtils.dpToPx(activity, 46), closeY);
        assertEquals(1, closes);

        // pressed state: the tap is consumed, the listener not called
        frame.setNormalState(false);
        // True shows the frame consumed the up event even though the count stayed at 1.
        assertTrue(tap(frame, closeX, closeY));
        assertEquals(1, closes);
    }

    @Test
    public void closeDisabledIgnoresTapsInCloseArea() {
        View content = new View(activity);
        CloseButtonLayout frame = frameInPaddedContainer(false, content);
        // This point is inside the close area, yet with close disabled it counts for nothing.
        tap(frame, content.getRight() - DisplayUtils.dpToPx(activity, 18), content.getTop());
        assertEquals(0, closes);
    }

    @Test
    public void contentSitsInsideItsBorderWhereverTheFrameIsPlaced() {
        View content = new View(activity);
        CloseButtonLayout frame = frameInPaddedContainer(true, content);
        // The container's 50 px left padding places the frame.
        assertEquals(50, frame.getLeft());
        // half the two 2dp strokes, at 2px per dp; the frame's own offset is not added
        assertEquals(8, content.getLeft());
        assertEquals(8, content.getTop());
        // no close icon is set yet: the frame still draws
        frame.draw(new Canvas(Bitmap.createBitmap(720, 1000, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void contentScalesToFillKeepingItsAspectRatio() {
        // This content reports 100x50 unless it is given an exact size, so the frame's scaling
        // shows in its final size.
        View content = new View(activity) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    setMeasuredDimension(100, 50);
                }
            }
        };
        CloseButtonLayout frame = new CloseButtonLayout(activity, true);
        frame.addView(content);
        // 16px reserved each way for the strokes: 400x400 free, so 100x50 doubles... to 400x200
        frame.measure(MeasureSpec.makeMeasureSpec(416, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(416, MeasureSpec.EXACTLY));
        // There is no container here; the frame is measured directly as a 416 px square.
        frame.layout(0, 0, 416, 416);
        // The scale is the smaller of 400/100 and 400/50, which is 4, so 100x50 becomes 400x200
        // and keeps its 2:1 ratio.
        assertEquals(400, content.getWidth());
        assertEquals(200, content.getHeight());
        // centred vertically in the exact height
        assertEquals(8 + 100, content.getTop());
    }
}
