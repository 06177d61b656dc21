/*
 * Shows a floating value bubble: one TextView child laid over an IndicatorDrawable that draws the
 * shape and runs its open and close animations. The constructor sizes the view for the given
 * longest text, and updateText re-measures and re-adds the child as a square of that size.
 * Attaching to a window starts the open animation. When the drawable reports that it opened or
 * closed, the event is forwarded to the parent if the parent is also an AnimationListener, and an
 * open also reveals the text.
 */
package org.adw.library.widgets.discreteseekbar.indicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.R;
import org.adw.library.widgets.discreteseekbar.indicator.compat.CompatUtils;
import org.adw.library.widgets.discreteseekbar.indicator.drawable.IndicatorDrawable;

public class IndicatorView extends ViewGroup implements IndicatorDrawable.AnimationListener {
    IndicatorDrawable indicatorDrawable;
    private TextView valueView;
    private int size;
    private int offset;

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr, String max, int radius, int offset) {
        super(context, attrs, defStyleAttr);
        setVisibility(VISIBLE);
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DiscreteSeekBar,
                R.attr.discreteSeekBarStyle, R.style.Widget_DiscreteSeekBar);

        // This is 4 dp rounded down to whole pixels and then doubled, so at density 2.0 it gives
        // (int) 8.0 * 2 = 16 pixels, used for the text's side padding and the view's padding.
        final int padding = (int) (4 * dm.density) * 2;
        final int textStyle = a.getResourceId(R.styleable.DiscreteSeekBar_dsb_indicatorTextAppearance,
                R.style.Widget_DiscreteIndicatorTextAppearance);

        valueView = new TextView(context);
        valueView.setPadding(padding, 0, padding, 0);
        valueView.setTextAppearance(context, textStyle);
        valueView.setGravity(Gravity.CENTER);
        valueView.setText(max);
        valueView.setMaxLines(1);
        valueView.setSingleLine(true);
        CompatUtils.setTextDirection(valueView, View.TEXT_DIRECTION_LOCALE);
        // The text stays hidden until onOpened runs at the end of the open animation.
        valueView.setVisibility(INVISIBLE);

        setPadding(padding, padding, padding, padding);
        // This replaces the text set above with one that has a leading minus, so the measured
        // square also fits a negative value of the same length.
        updateText(max);
        this.offset = offset;

        final ColorStateList colors = a.getColorStateList(R.styleable.DiscreteSeekBar_dsb_indicatorColor);
        indicatorDrawable = new IndicatorDrawable(colors, radius);
        indicatorDrawable.setCallback(this);
        indicatorDrawable.setListener(this);
        indicatorDrawable.setPadding(padding);
        // Falls back to 8 dp of elevation when the style sets none.
        final float elevation = a.getDimension(R.styleable.DiscreteSeekBar_dsb_indicatorElevation, dm.density * 8);
        ViewCompat.setElevation(this, elevation);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CompatUtils.setOutlineProvider(this, indicatorDrawable);
        }

        // Releases the styled attributes, so a must not be read after this line.
        a.recycle();
    }

    @Override
    public void onClosed() {
        final ViewParent parent = getParent();
        // The event goes on only when the parent implements the listener; otherwise it ends here.
        if (parent instanceof IndicatorDrawable.AnimationListener) {
            ((IndicatorDrawable.AnimationListener) parent).onClosed();
        }
    }

    public void updateText(String text) {
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        valueView.setText("-" + text);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST);
        valueView.measure(widthSpec, heightSpec);

        // The child is a square whose side is the larger measured dimension; for text measuring 60
        // by 30 pixels, size becomes 60.
        size = Math.max(valueView.getMeasuredWidth(), valueView.getMeasuredHeight());
        // Removing first keeps a single child when updateText is called again, and re-adding
        // applies the new square layout params.
        removeView(valueView);
        addView(valueView, new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.TOP));
    }

    @Override
    public void onOpened() {
        valueView.setVisibility(VISIBLE);
        final ViewParent parent = getParent();
        if (parent instanceof IndicatorDrawable.AnimationListener) {
            ((IndicatorDrawable.AnimationListener) parent).onOpened();
        }
    }

    public void start() {
        // Stopping first cancels any animation still running before the open one starts.
        indicatorDrawable.stop();
        indicatorDrawable.animateOpen();
    }

    public void hide() {
        indicatorDrawable.stop();
        // The text is hidden before the bubble closes and is shown again only by onOpened.
        valueView.setVisibility(INVISIBLE);
        indicatorDrawable.animateClose();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The bubble is drawn before the children so the text stays on top of it.
        indicatorDrawable.draw(canvas);
        super.dispatchDraw(canvas);
    }

    public CharSequence getValue() {
        return valueView.getText();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        indicatorDrawable.stop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int l = getPaddingLeft();
        final int t = getPaddingTop();
        final int r = getWidth() - getPaddingRight();
        final int b = getHeight() - getPaddingBottom();

        // The text fills a size-by-size square at the top-left of the padded area, while the
        // bubble spans the whole padded area, including the extra height added in onMeasure.
        valueView.layout(l, t, l + size, t + size);
        indicatorDrawable.setBounds(l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Padding goes on every side, plus extra height at the bottom: with size 60 and padding
        // 16, the width is 92 and the height is 92 + (int) (84.6 - 60) / 2 = 92 + 12, plus offset.
        setMeasuredDimension(size + getPaddingLeft() + getPaddingRight(), size + getPaddingTop() + getPaddingBottom() +
                (int) (1.41f * size - size) / 2 + offset);
    }

    public void setValue(CharSequence value) {
        // The text is set as given, with no minus prefix and no re-measuring, so size stays as
        // updateText last computed it.
        valueView.setText(value);
    }

    @Override
    protected boolean verifyDrawable(Drawable dr) {
        // Accepting the bubble here lets invalidations from it, with this view as its callback,
        // redraw this view.
        return dr == indicatorDrawable || super.verifyDrawable(dr);
    }
}
