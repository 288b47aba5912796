// Stand-in for PlayerBase 3.3.x AVPlayer (of the app's modified copy, which exposes its decoder
// through getmInternalPlayer()): the player a RelationAssist drives. It plays through the app's
// decoder, announces each new source (-99001) and sends the position once a second while
// playing (-99019). The rest of the playback calls go to the decoder itself.
package com.kk.taurus.playerbase;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elnevan.ijkplayer.IjkPlayer;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;

public final class AVPlayer {

    private static final int TIMER_PERIOD_MS = 1000;

    /** The app registers its ijk decoder for every player. */
    private final BaseInternalPlayer mInternalPlayer = new IjkPlayer();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPlayerEventListener mOnPlayerEventListener;
    private boolean mBuffering;

    /**
     * The stub takes the error listener in its constructor. PlayerBase's AVPlayer is built with no
     * argument or with a decoder plan id, picks its decoder from PlayerConfig and takes an error
     * listener through a setter.
     */
    public AVPlayer(OnErrorEventListener onErrorEventListener) {
        mInternalPlayer.setOnErrorEventListener(onErrorEventListener);
        mInternalPlayer.setOnPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onPlayerEvent(int eventCode, Bundle bundle) {
                if (eventCode == PLAYER_EVENT_ON_STATUS_CHANGE) {
                    mHandler.removeCallbacks(mTimer);
                    if (bundle.getInt("int_data") == BaseInternalPlayer.STATE_STARTED) {
                        mHandler.post(mTimer);
                    } else {
                        mBuffering = false;
                    }
                } else if (eventCode == PLAYER_EVENT_ON_BUFFERING_START) {
                    mBuffering = true;
                } else if (eventCode == PLAYER_EVENT_ON_BUFFERING_END) {
                    mBuffering = false;
                }
                dispatch(eventCode, bundle);
            }
        });
    }

    public BaseInternalPlayer getmInternalPlayer() {
        return mInternalPlayer;
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        mOnPlayerEventListener = listener;
    }

    private void dispatch(int eventCode, Bundle bundle) {
        if (mOnPlayerEventListener != null) {
            mOnPlayerEventListener.onPlayerEvent(eventCode, bundle);
        }
    }

    private final Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("int_arg1", mInternalPlayer.getCurrentPosition());
            bundle.putInt("int_arg2", mInternalPlayer.getDuration());
            bundle.putInt("int_arg3", mInternalPlayer.getBufferPercentage());
            dispatch(OnPlayerEventListener.PLAYER_EVENT_ON_TIMER_UPDATE, bundle);
            mHandler.postDelayed(this, TIMER_PERIOD_MS);
        }
    };

    public void setDataSource(DataSource dataSource) {
        Bundle bundle = BundlePool.obtain();
        bundle.putSerializable("serializable_data", dataSource);
        dispatch(OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET, bundle);
        mInternalPlayer.setDataSource(dataSource);
    }

    public boolean isBuffering() {
        return mBuffering;
    }
}
