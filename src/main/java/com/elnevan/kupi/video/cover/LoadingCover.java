/*
 * Shows a loading view over the player, but only when buffering lasts longer than two seconds.
 * Start events set isBuffering and post a delayed message to a main-looper handler. End events and
 * errors clear the flag and hide the view. When the message fires, the handler checks the flag
 * again, so a show that is no longer needed does nothing. On attach the view follows the player's
 * current buffering state at once; detach and unbind remove any pending message.
 */
package com.elnevan.kupi.video.cover;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;
import com.elnevan.kupi.R;

public class LoadingCover extends BaseCover {
    /**
     * Message what value used to post and cancel the delayed show.
     */
    private final int showDelayMsg = 10111;
    /**
     * Set by start events and cleared by end events and errors; the handler reads it when the
     * delay runs out.
     */
    private boolean isBuffering;

    public LoadingCover(Context context) {
        super(context);
    }

    private void showLoading(boolean isShow) {
        setCoverVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The end, error, idle, initialized and stopped states never show the loading view here. Any
     * other state shows it.
     */
    private boolean needsLoading(PlayerStateGetter playerStateGetter) {
        switch (playerStateGetter.getState()) {
            case BaseInternalPlayer.STATE_END:
            case BaseInternalPlayer.STATE_ERROR:
            case BaseInternalPlayer.STATE_IDLE:
            case BaseInternalPlayer.STATE_INITIALIZED:
            case BaseInternalPlayer.STATE_STOPPED:
                return false;
        }
        return true;
    }

    @Override
    public View onCreateCoverView(Context context) {
        return View.inflate(context, R.layout.layout_loading_cover, null);
    }

    @Override
    protected void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();
        PlayerStateGetter playerStateGetter = getPlayerStateGetter();
        if (playerStateGetter != null) {
            if (needsLoading(playerStateGetter)) {
                // No delay here: the view becomes visible or hidden from the player's current
                // buffering flag, and outside the loading states its visibility is left unchanged.
                showLoading(playerStateGetter.isBuffering());
            }
        }
    }

    @Override
    protected void onCoverDetachedToWindow() {
        super.onCoverDetachedToWindow();
        // Cancelling on detach keeps a queued message from showing the view after it is off
        // screen.
        cancelShow();
    }

    @Override
    public int getCoverLevel() {
        return levelMedium(1);
    }

    @Override
    public void onReceiverEvent(int code, Bundle bundle) {

    }

    @Override
    public void onPlayerEvent(int code, Bundle bundle) {
        // start events schedule the delayed loading view, end events hide it
        switch (code) {
            case -99050:
            case OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_TO:
            case OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_START:
            case OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET:
                this.isBuffering = true;
                // Every start event restarts the two-second timer, for example a seek at 0 ms
                // followed by buffering start at 1500 ms shows the view at 3500 ms if no end event
                // comes first.
                scheduleShow();
                break;
            case -99052:
            case OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START:
            case OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_COMPLETE:
            case OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_END:
            case OnPlayerEventListener.PLAYER_EVENT_ON_STOP:
                this.isBuffering = false;
                // Any message still queued stays queued, but it does nothing because isBuffering
                // is now false.
                showLoading(false);
                break;
        }
    }

    @Override
    public void onErrorEvent(int code, Bundle bundle) {
        // Clearing isBuffering stops a show already scheduled from firing.
        this.isBuffering = false;
        showLoading(false);
    }

    /**
     * Bound to the main looper, so showLoading runs on the UI thread whatever thread posted the
     * message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case showDelayMsg:
                    // A flag cleared after the message was posted stops the show here.
                    if (isBuffering) {
                        showLoading(true);
                    }
                    break;
            }
        }
    };

    private void scheduleShow() {
        // Removing the previous message first leaves at most one pending show.
        cancelShow();
        handler.sendEmptyMessageDelayed(showDelayMsg, 2000);
    }

    private void cancelShow() {
        // Removes every queued show message, not only the newest one.
        handler.removeMessages(showDelayMsg);
    }

    @Override
    public void onReceiverUnBind() {
        super.onReceiverUnBind();
        // Unbinding also drops the pending show, so the handler does not change a cover that is no
        // longer bound.
        cancelShow();
    }
}
