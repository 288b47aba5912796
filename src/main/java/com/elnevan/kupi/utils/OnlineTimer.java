package com.elnevan.kupi.utils;

/**
 * Start of the time the user has been online today, for the online-time bean task. It starts the
 * first time it is read, and clear() makes the next read start it again.
 */
public class OnlineTimer {

    private static OnlineTimer instance;

    private long startTime;

    public static synchronized OnlineTimer getInstance() {
        if (instance == null) {
            instance = new OnlineTimer();
        }
        return instance;
    }

    public long getStartTime() {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void clear() {
        startTime = 0;
    }
}
