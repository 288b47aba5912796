/*
 * Detects a display cutout from the decor view's window insets.
 */
package com.elnevan.kupi.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

/**
 * 刘海屏判断
 */
public class NotchScreenUtils {

    /**
     * 屏幕是否有刘海（Android 9 起的 DisplayCutout；页面需已显示）
     */
    public static boolean hasNotch(Activity activity) {
        // Before Android 9 there is no cutout API, so such devices always report no notch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // Insets are null until the view is attached, so calling too early reads as no notch.
        return insets != null && insets.getDisplayCutout() != null;
    }
}
