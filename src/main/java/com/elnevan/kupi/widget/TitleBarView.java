/*
 * A RelativeLayout title bar with only the layout-inflation constructor and no behaviour of its
 * own.
 */
package com.elnevan.kupi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 网页标题栏，WebViewWithProgressBar 只持有它的引用
 */
public class TitleBarView extends RelativeLayout {

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
