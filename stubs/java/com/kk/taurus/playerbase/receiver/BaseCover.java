// Stand-in for PlayerBase 3.3.x receiver.BaseCover: a receiver with a view laid over the video.
// Covers are stacked by level (low under medium under high) and ask the player to pause, resume,
// seek, retry or replay through the request methods.
package com.kk.taurus.playerbase.receiver;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class BaseCover extends BaseReceiver {

    /** Requests a cover sends to its player; the player handles them and does not pass them on. */
    public static final int REQUEST_PAUSE = -66001;
    public static final int REQUEST_RESUME = -66003;
    /** "int_data": the position in ms. */
    public static final int REQUEST_SEEK = -66005;
    /** "int_data": the position in ms to start the current source again from. */
    public static final int REQUEST_RETRY = -66007;
    public static final int REQUEST_REPLAY = -66009;

    private static final int LEVEL_LOW = 0;
    private static final int LEVEL_MEDIUM = 100;
    private static final int LEVEL_HIGH = 200;

    private final View mCoverView;

    public BaseCover(Context context) {
        super(context);
        mCoverView = onCreateCoverView(context);
        mCoverView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onCoverAttachedToWindow();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                onCoverDetachedToWindow();
            }
        });
    }

    protected abstract View onCreateCoverView(Context context);

    protected void onCoverAttachedToWindow() {
    }

    protected void onCoverDetachedToWindow() {
    }

    /** Higher levels are drawn above lower ones. */
    public int getCoverLevel() {
        return levelLow(0);
    }

    protected final int levelLow(int level) {
        return LEVEL_LOW + level;
    }

    protected final int levelMedium(int level) {
        return LEVEL_MEDIUM + level;
    }

    protected final int levelHigh(int level) {
        return LEVEL_HIGH + level;
    }

    public final View getView() {
        return mCoverView;
    }

    public final void setCoverVisibility(int visibility) {
        mCoverView.setVisibility(visibility);
    }

    protected final <T extends View> T findViewById(int id) {
        return mCoverView.findViewById(id);
    }

    protected final void requestPause(Bundle bundle) {
        notifyReceiverEvent(REQUEST_PAUSE, bundle);
    }

    protected final void requestResume(Bundle bundle) {
        notifyReceiverEvent(REQUEST_RESUME, bundle);
    }

    protected final void requestSeek(Bundle bundle) {
        notifyReceiverEvent(REQUEST_SEEK, bundle);
    }

    protected final void requestRetry(Bundle bundle) {
        notifyReceiverEvent(REQUEST_RETRY, bundle);
    }

    protected final void requestReplay(Bundle bundle) {
        notifyReceiverEvent(REQUEST_REPLAY, bundle);
    }
}
