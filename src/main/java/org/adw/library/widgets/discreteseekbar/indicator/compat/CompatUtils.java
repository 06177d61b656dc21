/*
 * Helpers for the bubble's views on different platform levels. One applies a text direction only
 * on API 17 and later and does nothing below that. The other makes a view's shadow outline follow
 * an IndicatorDrawable.
 */
package org.adw.library.widgets.discreteseekbar.indicator.compat;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.indicator.drawable.IndicatorDrawable;

/**
 * Calls that exist only on newer platforms, skipped on older ones.
 */
public class CompatUtils {
    public static void setTextDirection(TextView textView, int textDirection) {
        // On older platforms the call is skipped, so the view keeps its default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextDirection(textDirection);
        }
    }

    /**
     * This method has no version check of its own, and View.setOutlineProvider exists from API 21,
     * so callers must check first.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setOutlineProvider(View view, final IndicatorDrawable drawable) {
        // The shadow follows the drawable's current shape.
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                drawable.getOutline(outline);
            }
        });
    }
}
