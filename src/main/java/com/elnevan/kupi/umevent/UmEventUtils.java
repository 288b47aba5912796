/*
 * Wraps one key/value pair into the attribute map that MobclickAgent.onEvent takes, so each event
 * sent here carries exactly one attribute.
 */
package com.elnevan.kupi.umevent;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟自定义事件统计
 */
public class UmEventUtils {

    /**
     * 上报一次事件，如 onEvent(context, "video_play", "page", "detail")
     */
    public static void onEvent(Context context, String eventId, String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        MobclickAgent.onEvent(context, eventId, map);
    }
}
