/*
 * A horizontal seek bar that holds a whole value from 0 to 100, set by dragging, with a popup
 * bubble above the thumb that shows the value during a drag. Every change goes through the private
 * setProgress. It clamps the value, tells the listener, moves the popup with the thumb and
 * redraws. The track geometry methods turn progress into a thumb x position for drawing and for
 * placing the bubble, and onTouchEvent turns a touch x back into progress. The popup is built once
 * in the constructor and reused for every drag.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import org.adw.library.widgets.discreteseekbar.indicator.IndicatorView;
import org.adw.library.widgets.discreteseekbar.indicator.drawable.IndicatorDrawable;

/**
 * A seek bar from 0 to 100: a track with a thumb. While the thumb is dragged, a bubble above it
 * shows the value.
 */
public class DiscreteSeekBar extends View {
    /**
     * Callbacks for one drag: start on touch down, changes while moving, stop on release or
     * cancel. Changes made in code also reach onProgressChanged, with fromUser false.
     */
    public interface OnProgressChangeListener {
        /** A drag starts. */
        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        /** The drag ends. */
        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private static final int MAX = 100;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final IndicatorView indicator;
    private final PopupWindow popup;
    private OnProgressChangeListener listener;
    /**
     * Always within 0..MAX, because only the clamping setProgress writes it; it starts at 0.
     */
    private int progress;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.discreteSeekBarStyle);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and scaled to pixels. At density 2 the thumb radius is 16 px and
        // the track stroke is 4 px.
        thumbRadius = 8 * density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(0xFF00796B);
        thumbPaint.setStrokeWidth(4 * density);

        indicator = new IndicatorView(context, attrs, defStyleAttr, String.valueOf(MAX), (int) thumbRadius, (int) thumbRadius);
        Floater floater = new Floater(context);
        floater.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        popup = new PopupWindow(floater, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With clipping off, the popup may extend past the screen edges, so the bubble can stay
        // over a thumb near either end.
        popup.setClippingEnabled(false);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Clamps first, so 150 becomes 100 and -5 becomes 0. A value equal to the current one returns
     * before the listener and the redraw, so repeated move events at one value report nothing.
     */
    private void setProgress(int value, boolean fromUser) {
        value = Math.max(0, Math.min(MAX, value));
        if (value == progress) {
            return;
        }
        progress = value;
        indicator.setValue(String.valueOf(value));
        if (popup.isShowing()) {
            int[] at = indicatorLocation();
            // Width and height of -1 keep the popup's size, so it only moves along with the thumb.
            popup.update(at[0], at[1], -1, -1);
        }
        if (listener != null) {
            listener.onProgressChanged(this, value, fromUser);
        }
        invalidate();
    }

    private float trackStart() {
        // At 0 the thumb's centre sits one radius in from the left padding, so the whole circle
        // stays inside the view.
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        return getWidth() - getPaddingRight() - thumbRadius - trackStart();
    }

    private float thumbX() {
        // For width 300, no padding and radius 16: start is 16 and track width is 268, so progress
        // 50 gives 16 + 134 = 150.
        return trackStart() + trackWidth() * progress / MAX;
    }

    // Screen position of the bubble, with its tail's tip on the thumb's centre.
    private int[] indicatorLocation() {
        int[] at = new int[2];
        getLocationOnScreen(at);
        View content = popup.getContentView();
        // Measured here because the content may not have been laid out before the popup first
        // shows.
        content.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        at[0] += (int) thumbX() - content.getMeasuredWidth() / 2;
        // The bubble's bottom sits on the track's vertical centre. A view at screen y 500 with
        // height 64 and a bubble height of 80 gives y 452.
        at[1] += getHeight() / 2 - content.getMeasuredHeight();
        return at;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false lets a disabled bar's touches go on to other views.
            return false;
        }
        switch (event.getActionMasked()) {
            // Touch down does not move the thumb; only ACTION_MOVE changes progress.
            case MotionEvent.ACTION_DOWN:
                // keeps a scrolling parent from taking the drag
                getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                indicator.setValue(String.valueOf(progress));
                int[] at = indicatorLocation();
                if (popup.isShowing()) {
                    // still closing from the last drag: open it again
                    popup.update(at[0], at[1], -1, -1);
                    indicator.start();
                } else {
                    popup.showAtLocation(this, Gravity.LEFT | Gravity.TOP, at[0], at[1]);
                }
                // Consuming the down event is what makes the later move and up events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The inverse of thumbX. With the numbers above, x 150 gives (150 - 16) * 100 /
                // 268 = 50. Touches past either end are clamped by setProgress.
                setProgress(Math.round((event.getX() - trackStart()) * MAX / trackWidth()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (indicator.getWindowToken() != null) {
                    // the bubble leaves the screen once its close animation ends (Floater.onClosed)
                    indicator.hide();
                } else {
                    // released before the bubble reached the screen, where it would only open
                    popup.dismiss();
                }
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float x = thumbX();
        canvas.drawLine(trackStart(), y, trackStart() + trackWidth(), y, trackPaint);
        // The grey full track is drawn first, then the coloured part from the start to the thumb
        // over it.
        canvas.drawLine(trackStart(), y, x, y, thumbPaint);
        // a pressed thumb is drawn larger
        canvas.drawCircle(x, y, isPressed() ? thumbRadius * 1.5f : thumbRadius, thumbPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is four thumb radii plus the vertical padding, for example 64 px at radius 16,
        // which leaves room for the pressed thumb's 1.5 times radius. resolveSize lets an exact or
        // smaller parent limit win, while the width always takes the spec's size.
        int height = (int) (thumbRadius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /** The popup's content: takes the bubble off the screen when its close animation ends. */
    private class Floater extends FrameLayout implements IndicatorDrawable.AnimationListener {
        Floater(Context context) {
            super(context);
        }

        @Override
        public void onOpened() {
        }

        @Override
        public void onClosed() {
            popup.dismiss();
        }
    }
}
