// Stand-in for PlayerBase 3.3.x assist.RelationAssist (of the app's modified copy, which exposes
// its AVPlayer): one player that moves between containers. It plays its source into whichever
// container it was last attached to, lays its receiver group's covers over the video, sends them
// and the page the player events, passes the covers' events to the page and carries out their
// pause/resume/seek/retry/replay requests.
package com.kk.taurus.playerbase.assist;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.kk.taurus.playerbase.AVPlayer;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;
import com.kk.taurus.playerbase.player.OnTimerUpdateListener;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.BaseReceiver;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;
import com.kk.taurus.playerbase.render.IRender;
import com.kk.taurus.playerbase.render.RenderTextureView;
import com.kk.taurus.playerbase.widget.SuperContainer;

import java.util.Collections;
import java.util.List;

public class RelationAssist {

    private final AVPlayer mPlayer;
    private final BaseInternalPlayer mDecoder;
    private SuperContainer mSuperContainer;
    private RenderTextureView mRender;
    private Surface mSurface;
    private IReceiverGroup mReceiverGroup;
    private DataSource mDataSource;
    private OnPlayerEventListener mOnPlayerEventListener;
    private OnReceiverEventListener mOnReceiverEventListener;

    /**
     * PlayerBase's RelationAssist is built with a Context and creates its container up front. This
     * stub takes no Context and builds its container and render from the application context on
     * the first attachContainer.
     */
    public RelationAssist() {
        mPlayer = new AVPlayer(new OnErrorEventListener() {
            @Override
            public void onErrorEvent(int eventCode, Bundle bundle) {
                for (BaseReceiver receiver : receivers()) {
                    receiver.onErrorEvent(eventCode, bundle);
                }
            }
        });
        mPlayer.setOnPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onPlayerEvent(int eventCode, Bundle bundle) {
                if (eventCode == PLAYER_EVENT_ON_VIDEO_SIZE_CHANGE && mRender != null) {
                    mRender.updateVideoSize(bundle.getInt("int_arg1"), bundle.getInt("int_arg2"));
                }
                for (BaseReceiver receiver : receivers()) {
                    if (eventCode == PLAYER_EVENT_ON_TIMER_UPDATE && receiver instanceof OnTimerUpdateListener) {
                        ((OnTimerUpdateListener) receiver).onTimerUpdate(bundle.getInt("int_arg1"),
                                bundle.getInt("int_arg2"), bundle.getInt("int_arg3"));
                    }
                    receiver.onPlayerEvent(eventCode, bundle);
                }
                if (mOnPlayerEventListener != null) {
                    mOnPlayerEventListener.onPlayerEvent(eventCode, bundle);
                }
            }
        });
        mDecoder = mPlayer.getmInternalPlayer();
    }

    private final OnReceiverEventListener mCoverEventListener = new OnReceiverEventListener() {
        @Override
        public void onReceiverEvent(int eventCode, Bundle bundle) {
            switch (eventCode) {
                case BaseCover.REQUEST_PAUSE:
                    pause();
                    return;
                case BaseCover.REQUEST_RESUME:
                    resume();
                    return;
                case BaseCover.REQUEST_SEEK:
                    mDecoder.seekTo(bundle.getInt("int_data"));
                    return;
                case BaseCover.REQUEST_RETRY:
                    rePlay(bundle == null ? 0 : bundle.getInt("int_data"));
                    return;
                case BaseCover.REQUEST_REPLAY:
                    rePlay(0);
                    return;
            }
            for (BaseReceiver receiver : receivers()) {
                receiver.onReceiverEvent(eventCode, bundle);
            }
            if (mOnReceiverEventListener != null) {
                mOnReceiverEventListener.onReceiverEvent(eventCode, bundle);
            }
        }
    };

    private final PlayerStateGetter mStateGetter = new PlayerStateGetter() {
        @Override
        public int getState() {
            return mDecoder.getState();
        }

        @Override
        public boolean isBuffering() {
            return mPlayer.isBuffering();
        }
    };

    private final IReceiverGroup.OnReceiverGroupChangeListener mGroupChangeListener = new IReceiverGroup.OnReceiverGroupChangeListener() {
        @Override
        public void onReceiverAdd(BaseReceiver receiver) {
            receiver.bindPlayer(mCoverEventListener, mStateGetter);
            if (receiver instanceof BaseCover && mSuperContainer != null) {
                mSuperContainer.addCover((BaseCover) receiver);
            }
        }

        @Override
        public void onReceiverRemove(BaseReceiver receiver) {
            if (receiver instanceof BaseCover && mSuperContainer != null) {
                mSuperContainer.removeCover((BaseCover) receiver);
            }
            receiver.bindPlayer(null, null);
        }
    };

    private final TextureView.SurfaceTextureListener mSurfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            mSurface = new Surface(surfaceTexture);
            mDecoder.setSurface(mSurface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            mDecoder.setSurface(null);
            mSurface.release();
            mSurface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    private List<BaseReceiver> receivers() {
        return mReceiverGroup == null ? Collections.<BaseReceiver>emptyList() : mReceiverGroup.getReceivers();
    }

    /** The fork's accessor of the player this assist drives. */
    public AVPlayer getAVPlayer() {
        return mPlayer;
    }

    /** Null until the assist is first attached to a container. */
    public IRender getRender() {
        return mRender;
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        mOnPlayerEventListener = listener;
    }

    public void setOnReceiverEventListener(OnReceiverEventListener listener) {
        mOnReceiverEventListener = listener;
    }

    public IReceiverGroup getReceiverGroup() {
        return mReceiverGroup;
    }

    public void setReceiverGroup(IReceiverGroup receiverGroup) {
        if (receiverGroup == mReceiverGroup) {
            return;
        }
        if (mReceiverGroup != null) {
            mReceiverGroup.setOnReceiverGroupChangeListener(null);
            for (BaseReceiver receiver : mReceiverGroup.getReceivers()) {
                receiver.bindPlayer(null, null);
            }
        }
        mReceiverGroup = receiverGroup;
        if (receiverGroup != null) {
            receiverGroup.setOnReceiverGroupChangeListener(mGroupChangeListener);
            for (BaseReceiver receiver : receiverGroup.getReceivers()) {
                receiver.bindPlayer(mCoverEventListener, mStateGetter);
            }
        }
        if (mSuperContainer != null) {
            mSuperContainer.setReceiverGroup(receiverGroup);
        }
    }

    /** Moves the video and its covers into the container, filling it. */
    public void attachContainer(ViewGroup container) {
        if (mSuperContainer == null) {
            mSuperContainer = new SuperContainer(container.getContext().getApplicationContext());
            mRender = new RenderTextureView(container.getContext().getApplicationContext());
            mRender.setSurfaceTextureListener(mSurfaceListener);
            mSuperContainer.setRenderView(mRender);
            mSuperContainer.setReceiverGroup(mReceiverGroup);
        }
        ViewParent parent = mSuperContainer.getParent();
        if (parent == container) {
            return;
        }
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mSuperContainer);
        }
        container.addView(mSuperContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    public void setDataSource(DataSource dataSource) {
        mDataSource = dataSource;
        // The stub passes the source to the player at once. PlayerBase's setDataSource only stores
        // it, and play() later loads it.
        mPlayer.setDataSource(dataSource);
    }

    public void play() {
        // The stub only starts the decoder on the source already set. PlayerBase's play() sets the
        // stored source on the player again and starts from that source's start position.
        mDecoder.start();
    }

    /** Loads the current source again and plays it from msc. */
    public void rePlay(int msc) {
        if (mDataSource != null) {
            mPlayer.setDataSource(mDataSource);
            mDecoder.start(msc);
        }
    }

    public void pause() {
        mDecoder.pause();
    }

    public void resume() {
        mDecoder.resume();
    }

    public void stop() {
        mDecoder.stop();
    }

    public void reset() {
        mDecoder.reset();
    }

    /** Releases the decoder and takes the video out of its container; a new source plays again. */
    public void destroy() {
        mDecoder.destroy();
        if (mSuperContainer != null && mSuperContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) mSuperContainer.getParent()).removeView(mSuperContainer);
        }
    }

    public int getState() {
        return mDecoder.getState();
    }

    public boolean isInPlaybackState() {
        int state = mDecoder.getState();
        return state == BaseInternalPlayer.STATE_PREPARED || state == BaseInternalPlayer.STATE_STARTED
                || state == BaseInternalPlayer.STATE_PAUSED || state == BaseInternalPlayer.STATE_PLAYBACK_COMPLETE;
    }

    public boolean isPlaying() {
        return mDecoder.isPlaying();
    }
}
