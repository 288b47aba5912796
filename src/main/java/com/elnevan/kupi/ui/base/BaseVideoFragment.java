package com.elnevan.kupi.ui.base;

import com.elnevan.kupi.video.play.AssistPlayer;

/**
 * A fragment of a BaseVideoActivity; the activity passes on to its current fragment when to play,
 * pause, resume and stop.
 */
public class BaseVideoFragment extends BaseFragment {

    /**
     * Starts what the fragment shows; the fragment chooses the video.
     */
    public void playVideo() {
    }

    public void pauseVideo() {
        AssistPlayer.getInstance().pause();
    }

    public void resumePlay() {
        AssistPlayer.getInstance().resume();
    }

    /**
     * The fragment's own players stop; the shared video player is left to the page that plays
     * it next.
     */
    public void stopPlay() {
    }
}
