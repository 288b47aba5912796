package com.elnevan.kupi.video.playvideo;

import com.elnevan.kupi.video.play.AssistPlayer;

/**
 * The comment page's own player, apart from the shared list player, so the list video keeps its
 * place while the comment page plays its copy.
 */
public class VideoCommentAssistPlayer extends AssistPlayer {

    private static VideoCommentAssistPlayer instance;

    private VideoCommentAssistPlayer() {
    }

    public static synchronized VideoCommentAssistPlayer get() {
        if (instance == null) {
            instance = new VideoCommentAssistPlayer();
        }
        return instance;
    }
}
