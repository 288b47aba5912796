/*
 * Measures, lays out and draws a detached view into a bitmap, then wraps it in a drawable sized to
 * that bitmap.
 */
package com.elnevan.kupi.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Draws a view that is not on screen (a topic badge) into a drawable, for an ImageSpan.
 */
public class ViewToDrawableUtils {

    public static Drawable convertViewToDrawable(View view) {
        // UNSPECIFIED lets the view take the size its content wants.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // A view that measures to zero still yields a 1×1 bitmap, because a bitmap cannot have
        // zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return drawable;
    }
}
