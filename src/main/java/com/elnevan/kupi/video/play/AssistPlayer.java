package com.elnevan.kupi.video.play;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.kk.taurus.playerbase.assist.RelationAssist;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The one video player the lists and detail pages share. Its view moves into whichever container
 * plays next, with the cover group of the page that set it. The page tag ("home", "detail",
 * "personal", "topicdetail") and the play mode ("play_normal", "play_small") are what the covers
 * read to name the page in their tracking and to lay out their controls.
 */
public class AssistPlayer {

    private static AssistPlayer instance;

    private final RelationAssist relationAssist = new RelationAssist();
    private final List<OnPlayerEventListener> onPlayerEventListeners = new ArrayList<>();
    private final List<OnReceiverEventListener> onReceiverEventListeners = new ArrayList<>();
    private Context context;
    private String playPage = "";
    private String playMode = "play_normal";
    private boolean replayed;

    protected AssistPlayer() {
        relationAssist.setOnPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onPlayerEvent(int eventCode, Bundle bundle) {
                for (OnPlayerEventListener listener : new ArrayList<>(onPlayerEventListeners)) {
                    listener.onPlayerEvent(eventCode, bundle);
                }
            }
        });
        relationAssist.setOnReceiverEventListener(new OnReceiverEventListener() {
            @Override
            public void onReceiverEvent(int eventCode, Bundle bundle) {
                for (OnReceiverEventListener listener : new ArrayList<>(onReceiverEventListeners)) {
                    listener.onReceiverEvent(eventCode, bundle);
                }
            }
        });
    }

    public static synchronized AssistPlayer getInstance() {
        if (instance == null) {
            instance = new AssistPlayer();
        }
        return instance;
    }

    /**
     * Puts the player into container. With a source it plays that source from the start; with null
     * it keeps whatever is loaded (a paused video stays paused).
     */
    public void play(ViewGroup container, DataSource dataSource, String playMode) {
        this.playMode = playMode;
        relationAssist.attachContainer(container);
        if (dataSource != null) {
            relationAssist.setDataSource(dataSource);
            relationAssist.play();
        }
    }

    /**
     * Shows the covers of receiverGroup from now on. page is the page tag the covers report and
     * context the page they report from.
     */
    public void setReceiverGroup(IReceiverGroup receiverGroup, String page, Context context) {
        this.playPage = page;
        this.context = context;
        relationAssist.setReceiverGroup(receiverGroup);
    }

    public IReceiverGroup getReceiverGroup() {
        return relationAssist.getReceiverGroup();
    }

    public void addOnPlayerEventListener(OnPlayerEventListener listener) {
        if (!onPlayerEventListeners.contains(listener)) {
            onPlayerEventListeners.add(listener);
        }
    }

    public void removeOnPlayerEventListener(OnPlayerEventListener listener) {
        onPlayerEventListeners.remove(listener);
    }

    public void addOnReceiverEventListener(OnReceiverEventListener listener) {
        if (!onReceiverEventListeners.contains(listener)) {
            onReceiverEventListeners.add(listener);
        }
    }

    public void removeOnReceiverEventListener(OnReceiverEventListener listener) {
        onReceiverEventListeners.remove(listener);
    }

    public void pause() {
        relationAssist.pause();
    }

    public void resume() {
        relationAssist.resume();
    }

    public void stop() {
        relationAssist.stop();
    }

    public void reset() {
        relationAssist.reset();
    }

    /** Releases the decoder and takes the video off the screen; the next play starts afresh. */
    public void destroy() {
        relationAssist.destroy();
    }

    /** The player state: 0 idle, 3 playing, 4 paused, 5 stopped, 6 completed, -1 failed. */
    public int getState() {
        return relationAssist.getState();
    }

    public boolean isInPlaybackState() {
        return relationAssist.isInPlaybackState();
    }

    public boolean isPlaying() {
        return relationAssist.isPlaying();
    }

    /** The source last played, or null. */
    public DataSource getDataSource() {
        return relationAssist.getDataSource();
    }

    /** Holds the render view (getRender(), null before the first play). */
    public RelationAssist getRenderHolder() {
        return relationAssist;
    }

    public String getPlayPage() {
        return playPage;
    }

    public void setPlayPage(String playPage) {
        this.playPage = playPage;
    }

    public String getPlayMode() {
        return playMode;
    }

    public Context getContext() {
        return context;
    }

    /** Set by the complete cover when the user replays the video. */
    public void setReplayed(boolean replayed) {
        this.replayed = replayed;
    }
}
