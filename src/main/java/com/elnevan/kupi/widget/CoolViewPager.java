/*
 * Sends the one-argument setCurrentItem through the two-argument form with the stored flag, so
 * after setScrollAnimation(false) every such call jumps straight to the page. The flag starts as
 * true.
 */
package com.elnevan.kupi.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager，可关闭切换页面时的滚动动画（点击 tab 时直接跳到目标页）
 */
public class CoolViewPager extends ViewPager {

    private boolean scrollAnimation = true;

    public CoolViewPager(Context context) {
        super(context);
    }

    public CoolViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollAnimation(boolean scrollAnimation) {
        this.scrollAnimation = scrollAnimation;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, scrollAnimation);
    }
}
