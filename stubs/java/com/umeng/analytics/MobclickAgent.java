// Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics): records nothing outside the
// app; with UMConfigure's log switched on, each call is written to the log, as the SDK's debug log does.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        if (UMConfigure.isDebugLog()) {
            Log.d(TAG, "onResume " + context.getClass().getSimpleName());
        }
    }

    public static void onPause(Context context) {
        if (UMConfigure.isDebugLog()) {
            Log.d(TAG, "onPause " + context.getClass().getSimpleName());
        }
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        if (UMConfigure.isDebugLog()) {
            Log.d(TAG, "onEvent " + eventId + " " + map);
        }
    }
}
