/*
 * Sends messages to logcat at debug level under the caller's tag.
 */
package com.elnevan.kupi.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
