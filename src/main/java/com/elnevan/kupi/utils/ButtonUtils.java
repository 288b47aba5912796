package com.elnevan.kupi.utils;

/**
 * Guards against a double tap.
 */
public class ButtonUtils {

    private static final long INTERVAL = 1000;

    private static int lastViewId;

    private static long lastClickTime;

    /**
     * True when the same view was tapped less than a second ago.
     */
    public static boolean isFastDoubleClick(int viewId) {
        long now = System.currentTimeMillis();
        boolean fast = viewId == lastViewId && now - lastClickTime < INTERVAL;
        lastViewId = viewId;
        lastClickTime = now;
        return fast;
    }
}
