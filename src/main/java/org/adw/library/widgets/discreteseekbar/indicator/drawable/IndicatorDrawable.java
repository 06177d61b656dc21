/*
 * Draws the value bubble and animates it open or closed by moving openness linearly between 0 and
 * 1. animateTo records the starting openness and time and schedules run. run recomputes openness
 * from the elapsed time on each frame and reschedules itself until it reaches the target, then
 * tells the listener. draw and getOutline both build the square's rectangle from the bounds and
 * openness through updateRect, so the outline matches what is drawn.
 */
package org.adw.library.widgets.discreteseekbar.indicator.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * The bubble behind the indicator's value: a rounded square with a tail pointing down, in the
 * colour for the current state. It grows from the bottom centre as it opens and shrinks back into
 * it as it closes.
 */
public class IndicatorDrawable extends Drawable implements Animatable, Runnable {
    /**
     * Time for a full change from 0 to 1. A partial change takes its share, so closing from 0.6
     * takes about 90 ms.
     */
    private static final int DURATION = 150;
    /**
     * Gives about 60 frames per second.
     */
    private static final int FRAME_DELAY = 16;

    public interface AnimationListener {
        void onOpened();

        void onClosed();
    }

    private final ColorStateList colors;
    private final int radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path tailPath = new Path();
    private int alpha = 255;
    private AnimationListener listener;
    private int padding;
    // 0 closed, 1 open
    private float openness;
    /**
     * run measures from this openness, so reversing mid-animation continues from where the bubble
     * is instead of jumping.
     */
    private float startOpenness;
    private boolean opening;
    private boolean running;
    private long startTime;

    public IndicatorDrawable(ColorStateList colors, int radius) {
        this.colors = colors;
        this.radius = radius;
    }

    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    /** Half the width of the tail. */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void animateOpen() {
        animateTo(true);
    }

    public void animateClose() {
        animateTo(false);
    }

    private void animateTo(boolean open) {
        // Cancels any pending frame first, so only one chain of run calls is ever scheduled.
        stop();
        opening = open;
        startOpenness = openness;
        // uptimeMillis is the clock in which scheduleSelf's time is given.
        startTime = SystemClock.uptimeMillis();
        running = true;
        scheduleSelf(this, startTime + FRAME_DELAY);
    }

    @Override
    public void run() {
        // Elapsed time as a fraction of DURATION, so 75 ms gives 0.5.
        float step = (SystemClock.uptimeMillis() - startTime) / (float) DURATION;
        openness = opening ? Math.min(1f, startOpenness + step) : Math.max(0f, startOpenness - step);
        invalidateSelf();
        // The clamps above make the target reachable exactly, which ends the chain. running is
        // cleared before the listener is called, so the listener can start another animation.
        if (openness == (opening ? 1f : 0f)) {
            running = false;
            if (listener != null) {
                if (opening) {
                    listener.onOpened();
                } else {
                    listener.onClosed();
                }
            }
        } else {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }

    @Override
    public void start() {
        // Starting this as an Animatable means opening it.
        animateOpen();
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    // The rounded square at the current openness, scaled about the bottom centre of the bounds.
    private void updateRect() {
        Rect b = getBounds();
        float cx = b.exactCenterX();
        float half = b.width() / 2f * openness;
        // The square's side is the width times openness, and its bottom rises as it grows. Bounds
        // of 100 x 140 at openness 1 give a 100 x 100 square at the top with 40 px below for the
        // tail. At 0.5 they give a 50 x 50 square from y 70 to 120.
        rect.set(cx - half, b.bottom - b.height() * openness, cx + half, b.bottom - (b.height() - b.width()) * openness);
    }

    @Override
    public void draw(Canvas canvas) {
        // A fully closed bubble draws nothing.
        if (openness <= 0f) {
            return;
        }
        int color = colors.getColorForState(getState(), colors.getDefaultColor());
        paint.setColor(color);
        // setColor also sets the alpha, so the drawable's own alpha is multiplied in afterwards. A
        // colour alpha of 255 with setAlpha(128) gives 128.
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        updateRect();
        // The corners shrink along with the square.
        float r = radius * openness;
        canvas.drawRoundRect(rect, r, r, paint);
        // the tail, from the square's bottom edge down to the bottom centre
        float cx = rect.centerX();
        float tail = padding * openness;
        tailPath.reset();
        // Starting one pixel above the square's bottom makes the triangle overlap the square.
        tailPath.moveTo(cx - tail, rect.bottom - 1);
        tailPath.lineTo(cx + tail, rect.bottom - 1);
        tailPath.lineTo(cx, getBounds().bottom);
        tailPath.close();
        canvas.drawPath(tailPath, paint);
    }

    @Override
    public void getOutline(Outline outline) {
        updateRect();
        // Coordinates are cut to whole pixels, and the corner radius matches the one in draw.
        outline.setRoundRect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom, radius * openness);
    }

    @Override
    public boolean isStateful() {
        // State changes matter only when the colours depend on state.
        return colors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        invalidateSelf();
        // Always reports a change and redraws, because draw looks the colour up from the current
        // state.
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        // Kept apart from the paint because draw resets the paint's colour and alpha each time.
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
