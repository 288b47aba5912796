/*
 * Inflated from layout, this ProgressBar passes the platform horizontal style as its default style
 * attribute, so it draws as a bar.
 */
package com.elnevan.kupi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 网页加载进度条：水平样式的 ProgressBar（WebViewWithProgressBar 在代码中创建）
 */
public class MyProgressBar extends ProgressBar {

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
