/*
 * Sets the given left and right margins on each tab view inside a TabLayout, converting the dp
 * values to pixels with the screen density.
 */
package com.elnevan.kupi.utils;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class TabLayoutUtils {

    /**
     * Gives every tab left and right margins (dp), which narrows the indicator under it.
     */
    public static void setIndicatorMargin(TabLayout tabLayout, int leftDp, int rightDp) {
        float density = tabLayout.getResources().getDisplayMetrics().density;
        // The TabLayout's first child is the strip that holds one view per tab, and the cast
        // relies on that layout.
        ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
            // Converts dp to px with rounding: 16dp at density 2.75 gives 44px.
            params.leftMargin = Math.round(leftDp * density);
            params.rightMargin = Math.round(rightDp * density);
            tab.setLayoutParams(params);
        }
        tabLayout.invalidate();
    }
}
