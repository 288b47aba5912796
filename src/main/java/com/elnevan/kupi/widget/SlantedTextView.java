/*
 * Draws a corner label. onDraw fills a band across the top-left corner with bgPaint and draws the
 * text rotated -45° about a point inside that band. The setters each call invalidate so the next
 * draw picks up the change. The defaults are a red band with white, centred 10sp text.
 */
package com.elnevan.kupi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 左上角的斜角标签（热门、精选）：斜向色带上绘制旋转 45° 的文字
 */
public class SlantedTextView extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private String text = "";

    public SlantedTextView(Context context) {
        this(context, null);
    }

    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
    }

    public void setText(String text) {
        // Null becomes empty so drawText is never given null.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setSlantedBackgroundColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // A band across the corner: it starts at half the size on each edge and runs to the far
        // ends, so the label sits on a strip between the two diagonals.
        path.reset();
        // The band's corners are (w/2, 0), (w, 0), (0, h) and (0, h/2), taken in that order.
        path.moveTo(w / 2f, 0);
        path.lineTo(w, 0);
        path.lineTo(0, h);
        path.lineTo(0, h / 2f);
        path.close();
        canvas.drawPath(path, bgPaint);

        canvas.save();
        // With w = h = 80 the band lies between the lines x+y=40 and x+y=80; (30, 30) lies on
        // x+y=60, midway across it.
        float cx = w * 3 / 8f;
        float cy = h * 3 / 8f;
        canvas.rotate(-45, cx, cy);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Subtracting half of ascent + descent centres the glyphs vertically on cy; ascent is
        // negative, so the baseline moves down.
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
        canvas.restore();
    }
}
