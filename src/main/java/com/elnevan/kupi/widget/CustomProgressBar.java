/*
 * A horizontal bar with a centred white label drawn on top. setState stores the state and redraws;
 * onDraw asks getStateText for the label, which in the downloading state includes the current
 * progress. Progress is set from outside against a maximum of 100.
 */
package com.elnevan.kupi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * 广告下载按钮：水平进度条上显示下载状态文字
 * 状态：0 初始，101 未下载，102 下载中，103 暂停，104 下载完成，105 已安装
 */
public class CustomProgressBar extends ProgressBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state;

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        // Passing the horizontal style attribute gives a flat bar instead of the default spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // Finished and installed fill the bar; the other states show the download progress.
        if (state == 104 || state == 105) {
            setProgress(100);
        }
        invalidate();
    }

    private String getStateText() {
        switch (state) {
            case 102:
                // Progress 37 gives "下载中 37%". States 0 and 101 and any unknown value fall through
                // to the default label.
                return "下载中 " + getProgress() + "%";
            case 103:
                return "继续下载";
            case 104:
                return "立即安装";
            case 105:
                return "立即打开";
            default:
                return "立即下载";
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Subtracting half of ascent (negative) plus descent centres the text vertically: with
        // ascent -30 and descent 8 on a 60 px tall bar the baseline sits at 30 + 11 = 41.
        canvas.drawText(getStateText(), getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
