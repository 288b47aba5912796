// Stand-in for the app's ijkplayer decoder plugin for PlayerBase (the native ijk decoder does not
// run on a JVM). It decodes through the framework's android.media.MediaPlayer, which
// getmMediaPlayer() exposes (null until a source is set and after destroy()).
package com.elnevan.ijkplayer;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Surface;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;

import java.io.IOException;

public class IjkPlayer extends BaseInternalPlayer {

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    /** The state asked for while the source is still preparing. */
    private int mTargetState = STATE_IDLE;
    private int mStartSeek;
    private int mBufferPercentage;

    public MediaPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
        } else {
            mMediaPlayer.reset();
        }
        mTargetState = STATE_IDLE;
        mStartSeek = 0;
        mBufferPercentage = 0;
        try {
            // Only the data string of the source is read; PlayerBase's own players also take a
            // source's URI, asset path, raw resource id and request headers, which this stub
            // ignores.
            mMediaPlayer.setDataSource(dataSource.getData());
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            mMediaPlayer.prepareAsync();
            updateStatus(STATE_INITIALIZED);
        } catch (IOException | IllegalArgumentException e) {
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        mSurface = surface;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(surface);
        }
    }

    private boolean isInPlaybackState() {
        int state = getState();
        return state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED
                || state == STATE_PLAYBACK_COMPLETE;
    }

    @Override
    public void start() {
        if (isInPlaybackState() && getState() != STATE_STARTED) {
            mMediaPlayer.start();
            updateStatus(STATE_STARTED);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_START, null);
        }
        mTargetState = STATE_STARTED;
    }

    @Override
    public void start(int msc) {
        if (isInPlaybackState()) {
            if (msc > 0) {
                seekTo(msc);
            }
        } else {
            mStartSeek = msc;
        }
        start();
    }

    @Override
    public void pause() {
        if (getState() == STATE_STARTED) {
            mMediaPlayer.pause();
            updateStatus(STATE_PAUSED);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE, null);
        }
        mTargetState = STATE_PAUSED;
    }

    @Override
    public void resume() {
        if (getState() == STATE_PAUSED) {
            mMediaPlayer.start();
            updateStatus(STATE_STARTED);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_RESUME, null);
        }
        mTargetState = STATE_STARTED;
    }

    @Override
    public void seekTo(int msc) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msc);
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("int_data", msc);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_TO, bundle);
        }
    }

    @Override
    public void stop() {
        if (getState() == STATE_INITIALIZED) {
            // still preparing: only a reset cancels it
            mMediaPlayer.reset();
        } else if (isInPlaybackState()) {
            mMediaPlayer.stop();
        } else {
            return;
        }
        mTargetState = STATE_STOPPED;
        updateStatus(STATE_STOPPED);
        submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STOP, null);
    }

    @Override
    public void reset() {
        if (mMediaPlayer == null || getState() == STATE_END) {
            return;
        }
        mMediaPlayer.reset();
        mTargetState = STATE_IDLE;
        updateStatus(STATE_IDLE);
        submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_RESET, null);
    }

    @Override
    public void destroy() {
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.release();
        mMediaPlayer = null;
        mTargetState = STATE_END;
        updateStatus(STATE_END);
        submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DESTROY, null);
    }

    @Override
    public boolean isPlaying() {
        return getState() == STATE_STARTED && mMediaPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return mBufferPercentage;
    }

    private void onError(int what, int extra) {
        mTargetState = STATE_ERROR;
        updateStatus(STATE_ERROR);
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_arg1", what);
        bundle.putInt("int_arg2", extra);
        submitErrorEvent(OnErrorEventListener.ERROR_EVENT_COMMON, bundle);
    }

    private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            updateStatus(STATE_PREPARED);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED, null);
            if (mStartSeek > 0) {
                mp.seekTo(mStartSeek);
                mStartSeek = 0;
            }
            if (mTargetState == STATE_STARTED) {
                start();
            }
        }
    };

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mTargetState = STATE_PLAYBACK_COMPLETE;
            updateStatus(STATE_PLAYBACK_COMPLETE);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE, null);
        }
    };

    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            IjkPlayer.this.onError(what, extra);
            return true;
        }
    };

    private final MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START, null);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_START, null);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_END, null);
                    break;
            }
            return true;
        }
    };

    private final MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_COMPLETE, null);
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mBufferPercentage = percent;
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("int_arg1", width);
            bundle.putInt("int_arg2", height);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_SIZE_CHANGE, bundle);
        }
    };
}
