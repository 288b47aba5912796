/*
 * Player timer updates keep the current position and duration, and onDown snapshots the starting
 * volume and brightness. onScroll measures the finger's offset from where it went down, as a
 * fraction of the view size, and hands it to one of three slide handlers; onEndGesture hides the
 * boxes and sends the seek. Every handler works from the start values and the total offset rather
 * than from the per-event distances, so moving back toward the start undoes a change. A sideways
 * swipe sets the group value "timer_update_enable" to false when it starts.
 */
package com.elnevan.kupi.video.cover;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.OnTimerUpdateListener;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.touch.OnTouchGestureListener;
import com.kk.taurus.playerbase.utils.TimeUtil;
import com.elnevan.kupi.R;

/**
 * Full-screen swipe gestures: up and down on the left half set the screen brightness, on the right
 * half the volume, and sideways seeks (a swipe across the whole width covers the whole video). A
 * box shows the value while the finger moves; the seek is sent when it lifts.
 */
public class GestureCover extends BaseCover implements OnTouchGestureListener, OnTimerUpdateListener {

    View mVolumeBox;
    View mBrightnessBox;
    ImageView mVolumeIcon;
    TextView mVolumeText;
    TextView mBrightnessText;
    View mFastForwardBox;
    TextView mFastForwardStepTime;
    TextView mFastForwardProgressTime;

    private Unbinder unbinder;
    private AudioManager audioManager;
    /**
     * Both values are in ms, fed by onTimerUpdate and reset to 0 when a new source is set.
     */
    private int currentPosition;
    private int duration;
    /** -1 while no sideways swipe has picked a position. */
    private int seekPosition = -1;
    /**
     * onDown sets this so that the next scroll chooses the swipe's kind and side.
     */
    private boolean firstScroll;
    private boolean horizontalSlide;
    private boolean rightSide;
    /**
     * Volume and brightness at touch-down; slides add to these start values, not to the current
     * ones.
     */
    private int startVolume;
    private float startBrightness;

    public GestureCover(Context context) {
        super(context);
    }

    @Override
    public View onCreateCoverView(Context context) {
        return View.inflate(context, R.layout.layout_gesture_cover, null);
    }

    @Override
    public int getCoverLevel() {
        return levelLow(0);
    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        unbinder = ButterKnife.bind(this, getView());
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onReceiverUnBind() {
        super.onReceiverUnBind();
        unbinder.unbind();
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET) {
            // A zero duration makes sideways swipes do nothing until the first timer update for
            // the new source.
            currentPosition = 0;
            duration = 0;
        }
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onTimerUpdate(int curr, int duration, int bufferPercentage) {
        this.currentPosition = curr;
        this.duration = duration;
    }

    @Override
    public void onDown(MotionEvent event) {
        firstScroll = true;
        seekPosition = -1;
        startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A negative window brightness means the window follows the system setting, so the slide
        // starts from the middle value, 0.5.
        startBrightness = 0.5f;
        if (getContext() instanceof Activity) {
            float brightness = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
            if (brightness >= 0) {
                startBrightness = brightness;
            }
        }
    }

    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        int width = getView().getWidth();
        int height = getView().getHeight();
        // Without a start event or a measured view there is nothing to divide by.
        if (e1 == null || width == 0 || height == 0) {
            return;
        }
        if (firstScroll) {
            // The first move decides what the swipe does until the finger lifts.
            firstScroll = false;
            horizontalSlide = Math.abs(distanceX) >= Math.abs(distanceY);
            // A start exactly at half the width counts as the left side, which is brightness.
            rightSide = e1.getX() > width / 2f;
            if (horizontalSlide) {
                // Keeps the controller's timer from pulling its seek bar back while seeking.
                getGroupValue().putBoolean("timer_update_enable", false);
            }
        }
        if (horizontalSlide) {
            onHorizontalSlide((e2.getX() - e1.getX()) / width);
        } else if (rightSide) {
            // Y grows downward, so e1 minus e2 makes an upward swipe positive.
            onVolumeSlide((e1.getY() - e2.getY()) / height);
        } else {
            onBrightnessSlide((e1.getY() - e2.getY()) / height);
        }
    }

    private void onHorizontalSlide(float percent) {
        if (duration <= 0) {
            return;
        }
        // Example: duration 60000, position 10000 and a swipe a quarter of the width to the right
        // give 10000 + 15000 = 25000, shown as "+15s".
        int position = currentPosition + (int) (percent * duration);
        seekPosition = Math.max(0, Math.min(position, duration));
        String format = TimeUtil.getFormat(duration);
        // Division truncates toward zero, and a negative step brings its own minus sign, as in
        // "-3s".
        int step = (seekPosition - currentPosition) / 1000;
        mFastForwardStepTime.setText((step >= 0 ? "+" : "") + step + "s");
        mFastForwardProgressTime.setText(TimeUtil.getTime(format, seekPosition) + "/" + TimeUtil.getTime(format, duration));
        mFastForwardBox.setVisibility(View.VISIBLE);
    }

    private void onVolumeSlide(float percent) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: max 15, start 5 and a swipe up half the height give 5 + 7 = 12, shown as 80%.
        int volume = Math.max(0, Math.min(max, startVolume + (int) (percent * max)));
        // Flags 0 sets the volume without showing the system volume panel or playing a sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        mVolumeIcon.setImageResource(volume == 0 ? android.R.drawable.ic_lock_silent_mode : android.R.drawable.ic_lock_silent_mode_off);
        mVolumeText.setText((max == 0 ? 0 : volume * 100 / max) + "%");
        mVolumeBox.setVisibility(View.VISIBLE);
    }

    private void onBrightnessSlide(float percent) {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        // Clamped between 0.01 and 1: a start of 0.5 and a swipe up a quarter of the height give
        // 0.75, shown as 75%.
        float brightness = Math.max(0.01f, Math.min(1f, startBrightness + percent));
        WindowManager.LayoutParams attributes = ((Activity) getContext()).getWindow().getAttributes();
        attributes.screenBrightness = brightness;
        ((Activity) getContext()).getWindow().setAttributes(attributes);
        mBrightnessText.setText((int) (brightness * 100) + "%");
        mBrightnessBox.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEndGesture() {
        mVolumeBox.setVisibility(View.GONE);
        mBrightnessBox.setVisibility(View.GONE);
        mFastForwardBox.setVisibility(View.GONE);
        // -1 means no position was chosen, which includes swipes made while the duration was 0.
        if (seekPosition >= 0) {
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("int_data", seekPosition);
            requestSeek(bundle);
            seekPosition = -1;
        } else if (horizontalSlide) {
            // A sideways swipe that picked no position turns the timer flag back on here; after a
            // seek, this method leaves it off.
            getGroupValue().putBoolean("timer_update_enable", true);
        }
        // Cleared so that a later gesture with no scroll does not turn the timer flag back on
        // through the branch above.
        horizontalSlide = false;
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {

    }

    @Override
    public void onDoubleTap(MotionEvent event) {

    }
}
