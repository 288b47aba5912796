package com.elnevan.kupi.utils;

import android.content.Context;
import android.os.Build;

/**
 * Xiaomi phones. Push on them goes through Xiaomi's own channel, whose SDK is not part of this
 * build, so setting it up leaves the device on the Umeng push channel alone.
 */
public class MIUtils {

    public static boolean isMIUI(Context context) {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void setupMiui(Context context) {
    }
}
