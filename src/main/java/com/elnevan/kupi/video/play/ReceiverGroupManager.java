package com.elnevan.kupi.video.play;

import android.content.Context;

import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.elnevan.kupi.video.cover.CompleteCover;
import com.elnevan.kupi.video.cover.ControllerCover;
import com.elnevan.kupi.video.cover.ErrorCover;
import com.elnevan.kupi.video.cover.LoadingCover;

/**
 * Builds the covers a page's videos play under: loading, controls, the end screen and the error
 * hint. Pages add the gesture cover themselves when they go full screen.
 */
public class ReceiverGroupManager {

    private static ReceiverGroupManager instance;

    private ReceiverGroupManager() {
    }

    public static synchronized ReceiverGroupManager getInstance() {
        if (instance == null) {
            instance = new ReceiverGroupManager();
        }
        return instance;
    }

    public ReceiverGroup getReceiverGroup(Context context) {
        ReceiverGroup receiverGroup = new ReceiverGroup();
        receiverGroup.addReceiver("loading_cover", new LoadingCover(context));
        receiverGroup.addReceiver("controller_cover", new ControllerCover(context));
        receiverGroup.addReceiver("complete_cover", new CompleteCover(context));
        receiverGroup.addReceiver("error_cover", new ErrorCover(context));
        return receiverGroup;
    }
}
