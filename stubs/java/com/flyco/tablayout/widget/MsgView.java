// Stand-in for FlycoTabLayout 2.x widget.MsgView: the badge TextView on a tab, drawn as a
// rounded shape in its background colour with an optional white stroke.
package com.flyco.tablayout.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class MsgView extends TextView {

    private int backgroundColor = Color.TRANSPARENT;
    private int strokeWidth;

    public MsgView(Context context) {
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        updateBackground();
    }

    /** Stroke width in pixels; 0 draws none. */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        updateBackground();
    }

    private void updateBackground() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(backgroundColor);
        shape.setCornerRadius(100 * getResources().getDisplayMetrics().density);
        shape.setStroke(strokeWidth, Color.WHITE);
        setBackground(shape);
    }
}
