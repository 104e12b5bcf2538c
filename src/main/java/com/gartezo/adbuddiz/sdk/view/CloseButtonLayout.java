/*
 * Lays out and draws the first child inside a rounded two-stroke frame (white outer, black inner)
 * and clips the child to rounded corners. It also places a close icon near the child's top-right
 * corner and treats a tap released within closeRadius of that icon as a close request. onMeasure
 * scales the first child to fit while keeping its aspect ratio, sizes any extra children to its
 * width, and records centering offsets. onLayout, the drawing code and the hit test all read those
 * offsets and the children's measured sizes, so they depend on a completed measure pass. The
 * icon's bounds also feed into the space reserved above and beside the child.
 */
package com.gartezo.adbuddiz.sdk.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gartezo.adbuddiz.sdk.util.device.DisplayUtils;

public class CloseButtonLayout extends ViewGroup {

    /**
     * Both widths are in pixels; the frame reserves twice their sum around the child, split evenly
     * between the two sides.
     */
    private int innerStrokeWidth;
    private int outerStrokeWidth;
    private int innerStrokeColor;
    private int outerStrokeColor;
    private Drawable innerDrawable;
    private Drawable outerDrawable;
    /**
     * Both offsets are written by onMeasure: half the leftover space when the parent fixes that
     * dimension exactly, otherwise 0.
     */
    private int contentTopOffset;
    private int contentLeftOffset;
    /**
     * onMeasure sets this to the same value as contentLeftOffset.
     */
    private int fitLeftOffset;
    /**
     * Radius of the tap-sensitive circle around (centerX, centerY), also used for the debug dot.
     */
    private int closeRadius;
    /**
     * Shift of the icon center from the child's top-right corner; the negative values move it left
     * of the right edge and above the top edge.
     */
    private int closeOffsetX;
    private int closeOffsetY;
    /**
     * Selects normal or pressed icon and gates the listener; a tap in the circle is still consumed
     * when false.
     */
    private boolean normalState;
    private Drawable normalIcon;
    private Drawable pressedIcon;
    private CloseListener listener;
    /**
     * Fixed at construction; when false no icon is drawn and touches pass through unchanged.
     */
    private boolean closeEnabled;
    private int cornerRadius;
    private int childCornerRadius;
    /**
     * When true, dispatchDraw paints the hit circle as a half-transparent red disc; setup starts
     * it as false.
     */
    private boolean showDot;


    /**
     * setup reads getContext for dp conversion, so it must run after super(ctx).
     */
    public CloseButtonLayout(Context ctx, boolean closeEnabled) {
        super(ctx);
        this.closeEnabled = closeEnabled;
        innerDrawable = null;
        outerDrawable = null;
        normalIcon = null;
        pressedIcon = null;
        listener = null;
        setup();
    }

    /**
     * With a 2dp stroke at 4px, this gives 8px, the distance from the outer drawable's origin to
     * the child's corner.
     */
    private int outerStrokeInset() {
      return outerStrokeWidth * 2;
    }

    /**
     * With both strokes at 4px this is 16px; half of it (8px) separates the child from each side
     * of the frame.
     */
    private int totalStrokeInset() {
        return (innerStrokeWidth + outerStrokeWidth) * 2;
    }

    private int topInset() {
        return this.getPaddingTop() + contentTopOffset;
    }

    private int leftInset() {
        return this.getPaddingLeft() + contentLeftOffset;
    }

    /**
     * Adds room above the child for the part of the icon that sticks out: half the icon height
     * plus closeOffsetY, clamped at 0. Example: a 60px icon with a -4px offset gives 26 + 8 = 34.
     * An icon with empty bounds gives -4, clamped to 0, leaving only the 8px stroke inset.
     */
    private int childTopOffset() {
        int ret = 0;
        int inset = totalStrokeInset() / 2;
        if (normalIcon != null) {
            ret = normalIcon.getBounds().height() / 2 + closeOffsetY;
            if (ret < 0) {
                ret = 0;
            }
        }
        return inset + ret;
    }

    /**
     * Same rule horizontally, but onMeasure uses it only as extra reserved width beside the child.
     * Example: a 60px-wide icon with closeOffsetX of -36px gives 30 - 36 = -6, clamped to 0.
     */
    private int childLeftOffset() {
        int ret = 0;
        int inset = totalStrokeInset() / 2;
        if (normalIcon != null) {
            ret = normalIcon.getBounds().width() / 2 + closeOffsetX;
            if (ret < 0) {
                ret = 0;
            }
        }
        return inset + ret;
    }

    private int halfStrokeInset() {
        return totalStrokeInset() / 2;
    }

    /**
     * Same value as halfStrokeInset; onMeasure adds it as the bottom reservation.
     */
    private int halfStrokeInsetBottom() {
        return totalStrokeInset() / 2;
    }

    /**
     * The child's right edge plus closeOffsetX; it needs at least one child and measured sizes.
     */
    private int centerX() {
        return leftInset() + halfStrokeInset() + getChildAt(0).getMeasuredWidth() + closeOffsetX;
    }

    /**
     * The child's top edge (the same top used by onLayout) plus closeOffsetY, so the icon is
     * centered slightly above the child.
     */
    private int centerY() {
        return topInset() + childTopOffset() + closeOffsetY;
    }

    /**
     * Software layer keeps the rounded clipPath in dispatchDraw working on API levels where
     * hardware acceleration does not support clipPath.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setup() {
        setClipToPadding(false);
        setDrawingCacheEnabled(true);
        setClickable(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        showDot = false;

        // border style
        outerStrokeWidth = DisplayUtils.dpToPx(getContext(), 2);
        outerStrokeColor = Color.WHITE;
        innerStrokeWidth = DisplayUtils.dpToPx(getContext(), 2);
        innerStrokeColor = Color.BLACK;
        cornerRadius = DisplayUtils.dpToPx(getContext(), 15);
        childCornerRadius = DisplayUtils.dpToPx(getContext(), 12);
        // Must follow the width, color and radius assignments above, since the drawables read them
        // when they are created.
        createDrawables();

        closeRadius = DisplayUtils.dpToPx(getContext(), 45);
        closeOffsetX = DisplayUtils.dpToPx(getContext(), -18);
        closeOffsetY = DisplayUtils.dpToPx(getContext(), -2);

        normalState = true;
    }

    /**
     * The icon's top-left is moved half its size up and left of the center. The pressed icon
     * reuses the normal icon's placement, so nothing is drawn in the pressed state when normalIcon
     * is null.
     */
    private void drawIcon(Canvas canvas) {
        if (closeEnabled && normalIcon != null) {
            canvas.save();
            canvas.translate(centerX() - normalIcon.getBounds().width() / 2, centerY() - normalIcon.getBounds().height() / 2);
            if (normalState && normalIcon != null) {
                normalIcon.draw(canvas);
            }
            if (!normalState && pressedIcon != null) {
                pressedIcon.draw(canvas);
            }
            canvas.restore();
        }
    }

    /**
     * Eight values give x and y radii for each of the four corners; the fill is transparent so
     * only the stroke shows.
     */
    private GradientDrawable createBaseDrawable() {
        GradientDrawable gradient = new GradientDrawable();
        gradient.setGradientType(GradientDrawable.RECTANGLE);
        // transparent inside content border
        gradient.setColor(Color.TRANSPARENT);
        // set rounded corner
        gradient.setCornerRadii(new float[]{
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        return gradient;
    }

    /**
     * Example with a 200x100 child and 4px strokes: the outer drawable starts 8px up and left of
     * the child and is 216x116. The inner one is shifted 4px inward and is 208x108, so the black
     * stroke lies between the white one and the child.
     */
    private void drawBorders(Canvas canvas) {
        View child = getChildAt(0);
        // temp save canvas size
        canvas.save();
        // draw outer border
        // move center of canvas
        canvas.translate(
                leftInset() + halfStrokeInset()
                        - outerStrokeInset(),
                topInset() + childTopOffset()
                        - outerStrokeInset());
        // draw rect same size as the content view
        outerDrawable.setBounds(
                0,
                0,
                child.getMeasuredWidth() + totalStrokeInset(),
                child.getMeasuredHeight() + totalStrokeInset());
        outerDrawable.draw(canvas);
        canvas.translate(
               outerStrokeWidth,
               outerStrokeWidth);
        innerDrawable.setBounds(
                0,
                0,
                child.getMeasuredWidth() + totalStrokeInset() - outerStrokeInset(),
                child.getMeasuredHeight() + totalStrokeInset() - outerStrokeInset());
        innerDrawable.draw(canvas);

        // restore canvas size
        canvas.restore();
    }

    private void createInnerDrawable() {
        GradientDrawable gradient = createBaseDrawable();
        gradient.setStroke(innerStrokeWidth, innerStrokeColor);
        innerDrawable = gradient;
    }

    /**
     * Alpha 127 is about half opacity; a new Paint is allocated on every draw.
     */
    private void drawDot(Canvas canvas) {
        Paint p = new Paint();
        p.setColor(Color.RED);
        p.setAlpha(127);
        canvas.drawCircle(centerX(), centerY(), closeRadius, p);
    }

    private void createOuterDrawable() {
        GradientDrawable gradient = createBaseDrawable();
        gradient.setStroke(outerStrokeWidth, outerStrokeColor);
        outerDrawable = gradient;
    }

    private void createDrawables() {
        createInnerDrawable();
        createOuterDrawable();
    }


    /**
     * The rectangle matches the bounds onLayout gives the first child. childCornerRadius is
     * smaller than cornerRadius, so the clipped corners sit under the border strokes.
     */
    private Path buildClipPath() {
        View child = getChildAt(0);
        Path path = new Path();
        RectF rect = new RectF();
        rect.left = (leftInset() + halfStrokeInset());
        rect.top = (topInset() + childTopOffset());
        rect.right = rect.left + child.getMeasuredWidth();
        rect.bottom = rect.top + child.getMeasuredHeight();
        float[] radii = new float[]{
                childCornerRadius, childCornerRadius, childCornerRadius, childCornerRadius,
                childCornerRadius, childCornerRadius, childCornerRadius, childCornerRadius};
        path.addRoundRect(rect, radii, Path.Direction.CW);
        return path;
    }

    /**
     * Borders and icon are drawn after restore so they escape the clip and paint over the
     * children; drawn before restore, they would be cut to the child's rounded rectangle.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getChildCount() > 0) {
            // temp save canvas size
            canvas.save();

            // clip the final drawing to round rect path
            canvas.clipPath(buildClipPath());
            super.dispatchDraw(canvas); // dispatch the draw to childs

            // restore canvas size
            canvas.restore();

            // draw the borders
            drawBorders(canvas);
            drawIcon(canvas);
            if (showDot) {
                drawDot(canvas);
            }
        }
    }

    /**
     * Taking the UP event here keeps the child from receiving a tap inside the close circle.
     * Example: with closeRadius 90px, a release 60px right and 60px below the center is about
     * 84.9px away and is a hit.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (closeEnabled && action == MotionEvent.ACTION_UP){
            double x = ev.getX();
            double y = ev.getY();

            // check if the touch event occurred in the close button area
            if (Math.sqrt(Math.pow(x - centerX(), 2) + Math.pow(y - centerY(), 2)) < closeRadius){
                // The listener fires only in normal state, but the event is still claimed either
                // way.
                if (listener != null && normalState) {
                    listener.onClose();
                }
                return true;
            }
        }
        return false;
    }


    /**
     * The first child sits at the same origin used by drawing and hit testing. Later children take
     * its left and right edges and are bottom-aligned to its bottom edge.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() != 0) {
            int left = leftInset() + halfStrokeInset();
            int top = topInset() + childTopOffset();
            View child = getChildAt(0);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());

            for (int i = 1; i < getChildCount(); i++) {
                getChildAt(i).layout(left, top + child.getMeasuredHeight() - getChildAt(i).getMeasuredHeight(), left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }


    /**
     * The icon's bounds set its drawn size and the reserved space, so they should be set before
     * the next measure; this setter neither invalidates nor requests layout.
     */
    public void setNormalIcon(Drawable icon) {
       normalIcon = icon;
    }

    @SuppressWarnings("unused")
    public void setListener(CloseListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws only when the state actually changes.
     */
    @SuppressWarnings("unused")
    public void setNormalState(boolean isNormal) {
        if (normalState != isNormal) {
            normalState = isNormal;
            invalidate();
        }
    }

    @SuppressWarnings("unused")
    public void setPressedIcon(Drawable icon) {
        pressedIcon = icon;
    }



    /**
     * Reserved space is padding + stroke inset + icon room. The child is measured AT_MOST the
     * remainder, then rescaled by the smaller ratio to keep its aspect ratio. Example: a 1000x800
     * spec with 20/50 reserved leaves 980x750. A 490x300 child gives ratios 2.0 and 2.5 and is
     * scaled to 980x600. An EXACTLY height then gives contentTopOffset (800-600-50)/2 = 75.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int appWidth = MeasureSpec.getSize(widthMeasureSpec);
        int appWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		int appHeight = MeasureSpec.getSize(heightMeasureSpec);
        int appHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		int adjustableWidthMeasure = getPaddingLeft() + getPaddingRight() + halfStrokeInset() + childLeftOffset();
		int adjustableHeightMeasure = getPaddingTop() + getPaddingBottom() + childTopOffset() + halfStrokeInsetBottom();

        double adjustedWidthMeasure = appWidth - adjustableWidthMeasure;
		double adjustedHeightMeasure = appHeight - adjustableHeightMeasure;

        if (getChildCount() != 0) {
			// calculate adjusted view bounds
			View child = getChildAt(0);
            child.measure(MeasureSpec.makeMeasureSpec((int) adjustedWidthMeasure,
                    MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
                    (int) adjustedHeightMeasure, MeasureSpec.AT_MOST));

            // A zero child dimension gives an infinite ratio, so the other dimension decides. If
            // both are zero, 0 times infinity is NaN, which floor and the int cast turn into 0.
            double ratio = Math.min(adjustedWidthMeasure
                    / ((double) child.getMeasuredWidth()), adjustedHeightMeasure
                    / ((double) child.getMeasuredHeight()));
            int adjustedWidth = MeasureSpec.makeMeasureSpec(
                    (int) Math.floor(child.getMeasuredWidth() * ratio),
                    MeasureSpec.EXACTLY);
            int adjustedHeight = MeasureSpec.makeMeasureSpec(
                    (int) Math.floor(child.getMeasuredHeight() * ratio),
                    MeasureSpec.EXACTLY);

            // scale the child to fit!
            child.measure(adjustedWidth, adjustedHeight);
            // Extra children get the scaled child's exact width and at most its height, matching
            // the bottom-aligned slots in onLayout.
            for (int i = 1; i < getChildCount(); i++) {
                getChildAt(i).measure(
                        MeasureSpec.makeMeasureSpec(
                                MeasureSpec.getSize(adjustedWidth),
                                MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(
                                MeasureSpec.getSize(adjustedHeight),
                                MeasureSpec.AT_MOST));
            }

            switch (appHeightMode) {
            case MeasureSpec.EXACTLY: // full height available!
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                        appHeight, MeasureSpec.EXACTLY);
                contentTopOffset = (appHeight - child.getMeasuredHeight() - adjustableHeightMeasure) / 2;
                break;
			case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
            // Without a fixed height, the view wraps the scaled child plus the reservation, so no
            // centering offset is needed.
            default:
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                        MeasureSpec.getSize(adjustedHeight)
                                + adjustableHeightMeasure, MeasureSpec.EXACTLY);
                contentTopOffset = 0;
            }

            switch (appWidthMode) {
            case MeasureSpec.EXACTLY: // full width available
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(appWidth,
                        MeasureSpec.EXACTLY);
                contentLeftOffset = (appWidth - child.getMeasuredWidth() - adjustableWidthMeasure) / 2;
                fitLeftOffset = contentLeftOffset;

                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
            default:
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                        MeasureSpec.getSize(adjustedWidth)
                                + adjustableWidthMeasure, MeasureSpec.EXACTLY);
                fitLeftOffset = 0;
                contentLeftOffset = 0;
                break;
            }
        }

		// With children present, both specs are now EXACTLY, so the default measurement takes
		// these sizes; with no children, the parent's specs pass through unchanged.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

    /**
     * Applies the same circle test to touches that reach this view directly. Outside the circle,
     * default View handling runs, and since setup made the view clickable, it consumes those
     * touches.
     */
    @SuppressLint("ClickableViewAccessibility")
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (closeEnabled && action == MotionEvent.ACTION_UP){
            double x = ev.getX();
            double y = ev.getY();

            // check if the touch event occurred in the close button area
            if (Math.sqrt(Math.pow(x - centerX(), 2) + Math.pow(y - centerY(), 2)) < closeRadius){
                if (listener != null && normalState) {
                    listener.onClose();
                }
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

}
