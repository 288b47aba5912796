/*
 * Hands out a fresh BaseEvent for each post, never a shared one.
 */
package com.elnevan.kupi.utils;

import com.elnevan.kupi.event.BaseEvent;

/**
 * 创建空事件，由调用方填入类型与数据后发送
 */
public class EventFactory {

    public static BaseEvent createEvent() {
        return new BaseEvent();
    }
}
