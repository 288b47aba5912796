package com.elnevan.kupi.utils;

/**
 * App-wide holder of the feed detail state; released when the home screen closes.
 */
public class FeedDetailHelper {

    private static FeedDetailHelper instance;

    public static synchronized FeedDetailHelper getInstance() {
        if (instance == null) {
            instance = new FeedDetailHelper();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
