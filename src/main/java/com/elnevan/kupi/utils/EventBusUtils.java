/*
 * Thin wrappers over greenrobot's default EventBus; a subscriber must be registered before posts
 * reach it and unregistered when its screen goes away.
 */
package com.elnevan.kupi.utils;

import com.elnevan.kupi.event.BaseEvent;

import de.greenrobot.event.EventBus;

/**
 * 默认 EventBus：发送事件，页面注册与注销接收
 */
public class EventBusUtils {

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(BaseEvent event) {
        EventBus.getDefault().post(event);
    }
}
