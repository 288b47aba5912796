package com.elnevan.kupi.ui.home.fragment.home;

import com.elnevan.kupi.websocket.WsBean;

import java.util.LinkedList;

/**
 * Websocket messages waiting for the home broadcast bar, shown one at a time in the order they
 * arrived.
 */
public class WsMessageQueue {

    private final LinkedList<WsBean> messages = new LinkedList<>();

    public void add(WsBean wsBean) {
        messages.add(wsBean);
    }

    /**
     * The oldest message, taken out of the queue; null when it is empty.
     */
    public WsBean poll() {
        return messages.poll();
    }

    public int size() {
        return messages.size();
    }

    public void clear() {
        messages.clear();
    }
}
