package com.elnevan.kupi.utils;

/**
 * The autoplay setting of the video lists (settings screen switch), kept in Preferences; on by
 * default.
 */
public class PlayVideoHelper {

    private static final String KEY_AUTO_PLAY = "video_auto_play";

    private static PlayVideoHelper instance;

    public static synchronized PlayVideoHelper getInstance() {
        if (instance == null) {
            instance = new PlayVideoHelper();
        }
        return instance;
    }

    public boolean isAutoPlayEnabled() {
        return Preferences.getBoolean(KEY_AUTO_PLAY, true);
    }

    public void setAutoPlay(boolean autoPlay) {
        Preferences.putBoolean(KEY_AUTO_PLAY, autoPlay);
    }
}
