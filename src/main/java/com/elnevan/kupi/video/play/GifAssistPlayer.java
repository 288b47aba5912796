package com.elnevan.kupi.video.play;

import android.os.Bundle;
import android.view.ViewGroup;

import com.kk.taurus.playerbase.assist.RelationAssist;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.GroupValue;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The player for the mp4 versions of GIFs in image grids and the photo viewer, apart from the
 * video player so a GIF never stops a video. It has no covers. It remembers which feed and which
 * image it plays, so a rebound grid can pick up the same GIF.
 */
public class GifAssistPlayer {

    private static GifAssistPlayer instance;

    private final RelationAssist relationAssist = new RelationAssist();
    private final ReceiverGroup receiverGroup = new ReceiverGroup();
    private final List<OnPlayerEventListener> onPlayerEventListeners = new ArrayList<>();
    private String currentFeedId;
    private int currentIndex = -1;

    private GifAssistPlayer() {
        relationAssist.setReceiverGroup(receiverGroup);
        relationAssist.setOnPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onPlayerEvent(int eventCode, Bundle bundle) {
                for (OnPlayerEventListener listener : new ArrayList<>(onPlayerEventListeners)) {
                    listener.onPlayerEvent(eventCode, bundle);
                }
            }
        });
    }

    public static synchronized GifAssistPlayer getInstance() {
        if (instance == null) {
            instance = new GifAssistPlayer();
        }
        return instance;
    }

    /** Moves the player into container and plays dataSource from the start. */
    public void play(ViewGroup container, DataSource dataSource, String playMode) {
        relationAssist.attachContainer(container);
        relationAssist.setDataSource(dataSource);
        relationAssist.play();
    }

    public void stop() {
        relationAssist.stop();
    }

    public void destroy() {
        relationAssist.destroy();
    }

    public RelationAssist getAssist() {
        return relationAssist;
    }

    public GroupValue getGroupValue() {
        return receiverGroup.getGroupValue();
    }

    public void addOnPlayerEventListener(OnPlayerEventListener listener) {
        onPlayerEventListeners.add(listener);
    }

    /** The live list: callers clear it before adding the listener of the GIF they start. */
    public List<OnPlayerEventListener> getOnPlayerEventListeners() {
        return onPlayerEventListeners;
    }

    public DataSource getCurrentDataSource() {
        return relationAssist.getDataSource();
    }

    public void setCurrentItem(String feedId, int index) {
        this.currentFeedId = feedId;
        this.currentIndex = index;
    }

    public String getCurrentFeedId() {
        return currentFeedId;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }
}
