/*
 * Recolours the indeterminate spinner of a ProgressBar.
 */
package com.elnevan.kupi.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ProgressBar;

public class ProgressBarUtils {

    /**
     * Tints a loading spinner with a colour resource.
     */
    public static void setProgressColor(Context context, int colorRes, ProgressBar progressBar) {
        if (context == null || progressBar == null) {
            return;
        }
        // Only the indeterminate drawable is tinted, so a determinate bar keeps its colour; a
        // missing drawable is skipped.
        Drawable drawable = progressBar.getIndeterminateDrawable();
        if (drawable != null) {
            // SRC_IN keeps the drawable's shape and alpha but replaces its colour with the
            // resolved one.
            drawable.setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN);
        }
    }
}
