/*
 * Keeps the player's controller overlay in step with playback. Timer ticks and private event -201
 * drive both seek bars and the time labels, player events update the play-state icon and the
 * title, and group values switch the top bar, tap gestures and timer updates on or off. A single
 * tap goes through toggleController to setControllerVisible, which fades the top and bottom
 * containers and arms a 5-second auto-hide message on a main-looper handler. A seek-bar release is
 * deferred 300 ms through seekRunnable while timer updates are paused. View fields exist only
 * between onReceiverBind and onReceiverUnBind, so the view-touching paths assume the cover is
 * bound.
 */
package com.elnevan.kupi.video.cover;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.log.PLog;
import com.kk.taurus.playerbase.player.OnTimerUpdateListener;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.touch.OnTouchGestureListener;
import com.kk.taurus.playerbase.utils.TimeUtil;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.video.play.AssistPlayer;

/**
 * Player cover that draws the top bar (back, title), the bottom controls (seek bar, times,
 * play-state icon, screen switch) and a thin bottom seek bar shown while the controls are hidden.
 * All view fields are null until onReceiverBind binds them and again after onReceiverUnBind
 * unbinds them.
 */
public class ControllerCover extends BaseCover implements OnTimerUpdateListener, OnTouchGestureListener {
    /**
     * The "what" code of the delayed auto-hide message. The handler below and cancelHideController
     * both match on it.
     */
    private final int msgHideController = 0x65;
    @BindView(R.id.cover_player_controller_image_view_back_icon)
    ImageView mBackIcon;
    @BindView(R.id.cover_player_controller_bottom_container)
    View mBottomContainer;
    @BindView(R.id.cover_player_controller_seek_bar_bottom)
    SeekBar mBottomSeekBar;
    @BindView(R.id.cover_player_controller_text_view_curr_time)
    TextView mCurrTime;
    @BindView(R.id.cover_player_controller_seek_bar)
    SeekBar mSeekBar;
    @BindView(R.id.cover_player_controller_image_view_play_state)
    ImageView mStateIcon;
    @BindView(R.id.cover_player_controller_image_view_switch_screen)
    ImageView mSwitchScreen;
    @BindView(R.id.cover_player_controller_top_container)
    View mTopContainer;
    @BindView(R.id.cover_player_controller_text_view_video_title)
    TextView mTopTitle;
    @BindView(R.id.cover_player_controller_text_view_total_time)
    TextView mTotalTime;
    /**
     * Time pattern from TimeUtil.getFormat for the first duration seen after a data source is set.
     * It is null until then and is reset on each data source change.
     */
    private String timeFormat;
    /**
     * Last buffer percentage from onTimerUpdate. updateProgress reads this field to place the
     * secondary progress.
     */
    private int bufferPercent;
    /**
     * Mirrors "controller_top_enable". While it is false, animateTopContainer just sets the top
     * bar GONE.
     */
    private boolean topEnabled;
    /**
     * Set on play completion so that hiding the controls does not bring the thin bottom seek bar
     * back. It is cleared when a new data source is set.
     */
    private boolean seekBarHidden;
    private Unbinder unbinder;
    /**
     * The current fade animators, kept so that a new fade or unbind can cancel the one in flight.
     */
    private ObjectAnimator topAnimator;
    private ObjectAnimator bottomAnimator;
    /**
     * Target position of the deferred seek. It is -1 until the first drag ends, and seekRunnable
     * does nothing while it is negative.
     */
    private int pendingSeek = -1;
    /**
     * False from the end of a drag until the next render-start or seek-complete event, or a
     * "timer_update_enable" value. This stops timer ticks from snapping the thumb back to the old
     * position mid-seek.
     */
    private boolean timerUpdateEnabled = true;
    /**
     * Bound to the main looper, so the delayed hide and the deferred seek both run on the UI
     * thread where the views live.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgHideController:
                    PLog.d(getTag().toString(), "msg_delay_hidden...");
                    // setControllerVisible would resume playback when the icon is selected, so the
                    // auto-hide is skipped entirely in that state.
                    if (!mStateIcon.isSelected()) {
                        setControllerVisible(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public ControllerCover(Context context) {
        super(context);
    }

    @Override
    public View onCreateCoverView(Context context) {
        return View.inflate(context, R.layout.layout_controller_cover, null);
    }

    @Override
    public Bundle onPrivateEvent(int eventCode, Bundle bundle) {
        // Event -201 carries a position in int_arg1 and a duration in int_arg2. It redraws the
        // bars and times like a timer tick but leaves timeFormat and bufferPercent untouched. Null
        // is returned to the sender for every code.
        if (eventCode == -201 && bundle != null) {
            int position = bundle.getInt("int_arg1");
            int duration = bundle.getInt("int_arg2");
            updateProgressAndTime(position, duration);
        }
        return null;
    }

    @Override
    protected void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();
        // The group may already hold a data source, so the title is restored on each attach. A
        // missing source is ignored by loadDataSource.
        DataSource dataSource = (DataSource) getGroupValue().get("data_source");
        loadDataSource(dataSource);
        // Defaults apply when the group holds no value: top bar off and screen switch shown. Only
        // the disabled case is acted on here; an enabled top bar still waits for a tap to appear.
        topEnabled = getGroupValue().getBoolean("controller_top_enable", false);
        boolean screenSwitchEnable = getGroupValue().getBoolean("screen_switch_enable", true);
        if (!topEnabled) {
            animateTopContainer(false);
        }
        setSwitchScreenVisible(screenSwitchEnable);
    }

    @Override
    protected void onCoverDetachedToWindow() {
        super.onCoverDetachedToWindow();
        // Returns to the hidden-controls state with only the thin bar showing. It also drops any
        // pending auto-hide so the message cannot fire on a detached cover.
        mTopContainer.setVisibility(View.GONE);
        mBottomContainer.setVisibility(View.GONE);
        mStateIcon.setVisibility(View.GONE);
        mBottomSeekBar.setVisibility(View.VISIBLE);
        cancelHideController();
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_STATUS_CHANGE://player state
                // State 4 selects the play-state icon and state 3 clears it; any other state
                // leaves it unchanged. onViewClick and setControllerVisible read this selected
                // flag to choose between resume and pause.
                int currState = bundle.getInt("int_data");
                if (currState == 4) {
                    mStateIcon.setSelected(true);
                } else if (currState == 3) {
                    mStateIcon.setSelected(false);
                }
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET:
                // Clears per-source state so the next timer tick derives a fresh timeFormat for
                // the new duration and both bars restart at zero.
                bufferPercent = 0;
                timeFormat = null;
                updateProgressAndTime(0, 0);
                DataSource dataSource = (DataSource) bundle.getSerializable("serializable_data");
                // Stored in the group so that a later onCoverAttachedToWindow can reload the
                // title.
                getGroupValue().putObject("data_source", dataSource);
                loadDataSource(dataSource);
                mBottomSeekBar.setVisibility(View.VISIBLE);
                seekBarHidden = false;
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE:
                // Hides the thin bar. Through seekBarHidden, animateBottomContainer also keeps it
                // hidden until another source is set.
                seekBarHidden = true;
                mBottomSeekBar.setVisibility(View.GONE);
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START:
            case OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_COMPLETE:
                // Either event ends the pause that scheduleSeek placed on timer updates.
                timerUpdateEnabled = true;
                break;
        }
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public int getCoverLevel() {
        return levelLow(1);
    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        // Binding must come first, because the registrations below dereference the seek bar
        // fields, which are null before this call.
        unbinder = ButterKnife.bind(this, getView());
        mSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // Both bars share one listener, so a drag on either one redraws both and ends in the same
        // deferred seek.
        mBottomSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // The group listener is removed again in onReceiverUnBind.
        getGroupValue().registerOnGroupValueUpdateListener(groupValueListener);
    }

    @Override
    public void onReceiverUnBind() {
        super.onReceiverUnBind();
        // Animations, the hide message and the seek runnable are all stopped before unbinding,
        // because their callbacks dereference view fields that unbind sets to null.
        cancelTopAnimation();
        cancelBottomAnimation();
        getGroupValue().unregisterOnGroupValueUpdateListener(groupValueListener);
        cancelHideController();
        handler.removeCallbacks(seekRunnable);
        unbinder.unbind();
    }

    @Override
    public void onTimerUpdate(int position, int duration, int bufferPercent) {
        // Ticks are dropped while a seek is pending, so the dragged position shown on the bar is
        // not overwritten.
        if (!timerUpdateEnabled) {
            return;
        }
        // The format is fixed from the first duration after a source change, and later ticks reuse
        // it.
        if (timeFormat == null) {
            timeFormat = TimeUtil.getFormat(duration);
        }
        // Stored before the redraw because updateProgress reads the field rather than a parameter.
        this.bufferPercent = bufferPercent;
        updateProgressAndTime(position, duration);
    }

    @OnClick({R.id.cover_player_controller_image_view_back_icon,
            R.id.cover_player_controller_image_view_play_state,
            R.id.cover_player_controller_image_view_switch_screen})
    public void onViewClick(View view){
        // Back and switch-screen clicks are forwarded to the other receivers as codes -100 and
        // -104. The play-state branch returns early and forwards nothing.
        int action = 0;
        switch (view.getId()){
            case R.id.cover_player_controller_image_view_back_icon:
                action = -100;
                break;
            case R.id.cover_player_controller_image_view_play_state:{
                // In "play_small" mode a tap always resumes, then hides the bottom container and
                // the state icon.
                if (AssistPlayer.getInstance().getPlayMode().equals("play_small")){
                    requestResume((Bundle) null);
                    mStateIcon.setSelected(false);
                    mBottomContainer.setVisibility(View.GONE);
                    mStateIcon.setVisibility(View.GONE);
                }else {
                    // In other modes the selected flag decides: selected resumes and unselected
                    // pauses. The flag is then inverted so the next tap does the opposite.
                    boolean isSelected = mStateIcon.isSelected();
                    if (isSelected) {
                        requestResume((Bundle) null);
                    } else {
                        // The stored feed item supplies the ids for the pause event. When it is
                        // absent, the uuid, module id and abtype are sent as empty strings.
                        FeedListBean feedListBean = Preferences.getObject("feed_bean",FeedListBean.class);
                        // Each known play page logs one analytics event and one track upload under
                        // its own label: home→feed, detail→detail, personal→profile,
                        // topicdetail→topic. Any other page pauses without logging.
                        if (AssistPlayer.getInstance().getPlayPage().equals("home")){
                            UmEventUtils.onEvent(AssistPlayer.getInstance().getContext(),"video_pause","page","feed");

                            String uuid = feedListBean == null ? "":feedListBean.getUuid() ;
                            String userId = Preferences.getUserId();
                            String moduuid = feedListBean == null ? "":feedListBean.getId() ;
                            String timestamp = String.valueOf(System.currentTimeMillis());
                            String currentPage = "feed";
                            String abtype = feedListBean == null ? "":feedListBean.getAbtype();

                            AppTrackUpload.uploadEvent(uuid,
                                    userId,
                                    moduuid,
                                    "video_pause",
                                    "page",
                                    timestamp,
                                    currentPage,
                                    "exp",
                                    abtype);
                        }else if (AssistPlayer.getInstance().getPlayPage().equals("detail")){
                            UmEventUtils.onEvent(AssistPlayer.getInstance().getContext(),"video_pause","page","detail");

                            String uuid = feedListBean == null ? "":feedListBean.getUuid() ;
                            String userId = Preferences.getUserId();
                            String moduuid = feedListBean == null ? "":feedListBean.getId() ;
                            String timestamp = String.valueOf(System.currentTimeMillis());
                            String currentPage = "detail";
                            String abtype = feedListBean == null ? "":feedListBean.getAbtype();

                            AppTrackUpload.uploadEvent(uuid,
                                    userId,
                                    moduuid,
                                    "video_pause",
                                    "page",
                                    timestamp,
                                    currentPage,
                                    "exp",
                                    abtype);
                        }else if (AssistPlayer.getInstance().getPlayPage().equals("personal")){
                            UmEventUtils.onEvent(AssistPlayer.getInstance().getContext(),"video_pause","page","profile");

                            String uuid = feedListBean == null ? "":feedListBean.getUuid() ;
                            String userId = Preferences.getUserId();
                            String moduuid = feedListBean == null ? "":feedListBean.getId() ;
                            String timestamp = String.valueOf(System.currentTimeMillis());
                            String currentPage = "profile";
                            String abtype = feedListBean == null ? "":feedListBean.getAbtype();

                            AppTrackUpload.uploadEvent(uuid,
                                    userId,
                                    moduuid,
                                    "video_pause",
                                    "page",
                                    timestamp,
                                    currentPage,
                                    "exp",
                                    abtype);
                        }else if (AssistPlayer.getInstance().getPlayPage().equals("topicdetail")){
                            UmEventUtils.onEvent(AssistPlayer.getInstance().getContext(),"video_pause","page","topic");

                            String uuid = feedListBean == null ? "":feedListBean.getUuid() ;
                            String userId = Preferences.getUserId();
                            String moduuid = feedListBean == null ? "":feedListBean.getId() ;
                            String timestamp = String.valueOf(System.currentTimeMillis());
                            String currentPage = "topic";
                            String abtype = feedListBean == null ? "":feedListBean.getAbtype();

                            AppTrackUpload.uploadEvent(uuid,
                                    userId,
                                    moduuid,
                                    "video_pause",
                                    "page",
                                    timestamp,
                                    currentPage,
                                    "exp",
                                    abtype);
                        }
                        // Pause is requested for every page, after any logging.
                        requestPause((Bundle) null);
                    }
                    mStateIcon.setSelected(!isSelected);
                }
            }
            // Returning here skips notifyReceiverEvent, since action would still be 0.
            return;
            case R.id.cover_player_controller_image_view_switch_screen:
                action = -104;
                break;
            default:
                // Clicks from any other view are ignored.
                return;
        }
        notifyReceiverEvent(action,null);
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags redraw here. The setProgress calls inside updateProgress report
            // fromUser false, so they do not loop back. The max is the current duration, so
            // progress is in the same units as timer positions.
            if (fromUser) {
                updateProgressAndTime(progress, seekBar.getMax());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Logs a "video_progress" event using the same page mapping and empty-string fallbacks
            // as the pause logging in onViewClick.
            FeedListBean feedListBean = Preferences.getObject("feed_bean",FeedListBean.class);
            if (AssistPlayer.getInstance().getPlayPage().equals("home")){
                UmEventUtils.onEvent(AssistPlayer.getInstance().getContext(),"video_progress","page","feed");

                String uuid = feedListBean == null ? "":feedListBean.getUuid() ;
                String userId = Preferences.getUserId();
                String moduuid = feedListBean == null ? "":feedListBean.getId() ;
                String timestamp = String.valueOf(System.currentTimeMillis());
                String currentPage = "feed";
                String abtype = feedListBean == null ? "":feedListBean.getAbtype();

                AppTrackUpload.uploadEvent(uuid,
                        userId,
                        moduuid,
                        "video_progress",
                        "page",
                        timestamp,
                        currentPage,
                        "exp",
                        abtype);
            }else if (AssistPlayer.getInstance().getPlayPage().equals("detail")){
                UmEventUtils.onEvent(AssistPlayer.getInstance().getContext(),"video_progress","page","detail");

                String uuid = feedListBean == null ? "":feedListBean.getUuid() ;
                String userId = Preferences.getUserId();
                String moduuid = feedListBean == null ? "":feedListBean.getId() ;
                String timestamp = String.valueOf(System.currentTimeMillis());
                String currentPage = "detail";
                String abtype = feedListBean == null ? "":feedListBean.getAbtype();

                AppTrackUpload.uploadEvent(uuid,
                        userId,
                        moduuid,
                        "video_progress",
                        "page",
                        timestamp,
                        currentPage,
                        "exp",
                        abtype);
            }else if (AssistPlayer.getInstance().getPlayPage().equals("personal")){
                UmEventUtils.onEvent(AssistPlayer.getInstance().getContext(),"video_progress","page","profile");

                String uuid = feedListBean == null ? "":feedListBean.getUuid() ;
                String userId = Preferences.getUserId();
                String moduuid = feedListBean == null ? "":feedListBean.getId() ;
                String timestamp = String.valueOf(System.currentTimeMillis());
                String currentPage = "profile";
                String abtype = feedListBean == null ? "":feedListBean.getAbtype();

                AppTrackUpload.uploadEvent(uuid,
                        userId,
                        moduuid,
                        "video_progress",
                        "page",
                        timestamp,
                        currentPage,
                        "exp",
                        abtype);
            }else if (AssistPlayer.getInstance().getPlayPage().equals("topicdetail")){
                UmEventUtils.onEvent(AssistPlayer.getInstance().getContext(),"video_progress","page","topic");

                String uuid = feedListBean == null ? "":feedListBean.getUuid() ;
                String userId = Preferences.getUserId();
                String moduuid = feedListBean == null ? "":feedListBean.getId() ;
                String timestamp = String.valueOf(System.currentTimeMillis());
                String currentPage = "topic";
                String abtype = feedListBean == null ? "":feedListBean.getAbtype();

                AppTrackUpload.uploadEvent(uuid,
                        userId,
                        moduuid,
                        "video_progress",
                        "page",
                        timestamp,
                        currentPage,
                        "exp",
                        abtype);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek is scheduled on release, not on every progress change.
            scheduleSeek(seekBar.getProgress());
        }
    };
    private Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            // A negative value means no drag has ended yet, so there is nothing to seek to.
            if (pendingSeek < 0) {
                return;
            }
            // The bundle comes from the shared pool, and the target position goes under
            // "int_data".
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("int_data", pendingSeek);
            requestSeek(bundle);
        }
    };

    @Override
    public void onDown(MotionEvent e) {

    }

    @Override
    public void onSingleTapUp(MotionEvent e) {
        // Taps are ignored while gestureEnabled is off, which the "complete_show" value controls.
        if (!gestureEnabled) {
            return;
        }
        toggleController();
    }

    @Override
    public void onScroll(MotionEvent downEvent, MotionEvent currentEvent, float deltaX, float deltaY) {
        if (!gestureEnabled) {
        }
    }

    @Override
    public void onDoubleTap(MotionEvent event) {

    }

    @Override
    public void onEndGesture() {

    }

    /**
     * Cleared while "complete_show" is true, so taps cannot bring the controls up over the
     * completion screen.
     */
    private boolean gestureEnabled = true;

    private IReceiverGroup.OnGroupValueUpdateListener groupValueListener = new IReceiverGroup.OnGroupValueUpdateListener() {
        @Override
        public String[] filterKeys() {
            // Only updates for these keys reach onValueUpdate.
            return new String[]{
                    "complete_show",
                    "timer_update_enable",
                    "data_source",
                    "isLandscape",
                    "controller_top_enable",
            };
        }

        @Override
        public void onValueUpdate(String key, Object value) {
            if (key.equals("complete_show")) {
                // Values are cast directly, so each key must carry the type cast here: Boolean for
                // the flags and DataSource for "data_source".
                boolean show = (Boolean) value;
                // Showing the completion screen hides the controls (argument false) and disables
                // taps. Hiding it only re-enables taps.
                if (show) {
                    setControllerVisible(false);
                }
                setGestureEnabled(!show);
            } else if (key.equals("controller_top_enable")) {
                // Turning the top bar off hides it at once. Turning it on shows nothing until the
                // next toggle.
                topEnabled = (Boolean) value;
                if (!topEnabled) {
                    animateTopContainer(false);
                }
            } else if (key.equals("isLandscape")) {
                updateScreenSwitchIcon((Boolean) value);
            } else if (key.equals("timer_update_enable")) {
                // Lets other receivers pause or restart timer-driven redraws.
                timerUpdateEnabled = (Boolean) value;
            } else if (key.equals("data_source")) {
                DataSource dataSource = (DataSource) value;
                loadDataSource(dataSource);
            }
        }
    };

    private void loadDataSource(DataSource dataSource) {
        // A null source is ignored. The title prefers getTitle() and falls back to getData(). If
        // both are empty, the previous title stays.
        if (dataSource != null) {
            String title = dataSource.getTitle();
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            } else {
                title = dataSource.getData();
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        }
    }

    private void updateScreenSwitchIcon(boolean value) {
        // True selects the exit-full-screen icon and false the enter-full-screen icon.
        mSwitchScreen.setImageResource(value ? R.mipmap.icon_exit_full_screen : R.mipmap.icon_full_screen);
    }

    /**
     * The two bars get the same max, progress and secondary progress, so they stay in step.
     */
    private void updateProgressAndTime(int position, int duration) {
        updateProgress(position, duration);
        updateCurrentTime(position);
        updateTotalTime(duration);
    }

    private void setTitle(String title) {
        mTopTitle.setText(title);
    }

    private void setSwitchScreenVisible(boolean visible) {
        mSwitchScreen.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setGestureEnabled(boolean enabled) {
        this.gestureEnabled = enabled;
    }

    private void animateTopContainer(final boolean visible) {
        // When the top bar is disabled, it is set GONE without a fade whether showing or hiding
        // was asked for.
        if (topEnabled) {
            // The old fade is cancelled first so two animators never fight over alpha. If the old
            // animator was running, cancel still delivers onAnimationEnd before its listeners are
            // removed, so an interrupted hide may set the bar GONE. A new show's onAnimationStart
            // then makes it visible again.
            mTopContainer.clearAnimation();
            cancelTopAnimation();
            // A show fades alpha from 0 to 1 and a hide from 1 to 0, each over 300 ms.
            topAnimator = ObjectAnimator.ofFloat(mTopContainer, "alpha", visible ? 0 : 1, visible ? 1 : 0).setDuration(300);
            topAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // GONE is applied at the end of a hide and VISIBLE at the start of a show. The
                    // bar is therefore present while fading in, and stops taking touches only once
                    // it has faded out.
                    if (!visible) {
                        mTopContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (visible) {
                        mTopContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
            topAnimator.start();
        } else {
            mTopContainer.setVisibility(View.GONE);
        }
    }

    private void animateBottomContainer(final boolean visible) {
        mBottomContainer.clearAnimation();
        cancelBottomAnimation();
        bottomAnimator = ObjectAnimator.ofFloat(mBottomContainer, "alpha", visible ? 0 : 1, visible ? 1 : 0).setDuration(300);
        bottomAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // At the end of a hide, the bottom container and state icon go away. The thin bar
                // takes their place unless playback has completed.
                if (!visible) {
                    mBottomContainer.setVisibility(View.GONE);
                    mStateIcon.setVisibility(View.GONE);
                    if (!seekBarHidden) {
                        mBottomSeekBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (visible) {
                    // In "play_normal" the bottom controls appear. In "play_small", showing the
                    // controls instead pauses playback and shows only the selected state icon,
                    // leaving the bottom container hidden. The thin bar is hidden in both modes.
                    if (AssistPlayer.getInstance().getPlayMode().equals("play_normal")){
                        mBottomContainer.setVisibility(View.VISIBLE);
                    }else if (AssistPlayer.getInstance().getPlayMode().equals("play_small")){
                        mBottomContainer.setVisibility(View.GONE);
                        requestPause((Bundle) null);
                        mStateIcon.setSelected(true);
                    }
                    mStateIcon.setVisibility(View.VISIBLE);
                    mBottomSeekBar.setVisibility(View.GONE);
                }
            }
        });
        bottomAnimator.start();
    }

    private void updateProgress(int position, int duration) {
        // Max is set before progress so the position is clamped against the current duration
        // rather than the previous one.
        mBottomSeekBar.setMax(duration);
        mBottomSeekBar.setProgress(position);
        mSeekBar.setMax(duration);
        mSeekBar.setProgress(position);
        float value;
        // Secondary progress is normally bufferPercent of duration; for example, 40 of 60000 gives
        // 24000. For durations of 1000 or more with some buffer, it snaps to full once the buffer
        // is within two steps of 100. A step is 100 divided by duration/1000, plus 3 when that
        // quotient exceeds 50.
        if (bufferPercent <= 0 || duration < 1000) {
            value = bufferPercent * 1.0f / 100 * duration;
        } else {
            int eachPercent;
            // Worked examples: duration 10000 gives interval 10 and step 10, so 80 or more fills
            // the bar. Duration 120000 gives interval 120 and step 0 + 3 = 3, so 94 or more fills
            // it, while 90 gives 108000.
            int interval = duration / 1000;
            if (interval == 0) {
                eachPercent = 100;
            } else {
                eachPercent = 100 / interval;
            }
            if (interval > 50) {
                eachPercent += 3;
            }
            if (bufferPercent + 2 * eachPercent >= 100) {
                value = 1.0F * duration;
            } else {
                value = bufferPercent * 1.0f / 100 * duration;
            }
        }
        updateSecondaryProgress((int) value);
    }

    private void scheduleSeek(int msec) {
        // Each call replaces the queued runnable, so releases within 300 ms of each other collapse
        // into one seek to the last position. Timer updates stay off until the player reports
        // render start or seek complete.
        timerUpdateEnabled = false;
        pendingSeek = msec;
        handler.removeCallbacks(seekRunnable);
        handler.postDelayed(seekRunnable, 300);
    }

    private void setControllerVisible(boolean animate) {
        // Clears any pressed look a drag left on the seek bar.
        mSeekBar.setPressed(false);
        // The argument is the target visibility. If the state icon is selected, the call resumes
        // playback and re-arms the auto-hide instead of changing visibility.
        if (mStateIcon.isSelected()) {
            requestResume((Bundle) null);
            mStateIcon.setSelected(false);
            delayHideController();
            //在小屏幕播放 且暂停状态的时候 需要隐藏状态播放的图标
            if (AssistPlayer.getInstance().getPlayMode().equals("play_small")){
                mStateIcon.setVisibility(View.GONE);
            }
            return;
        }
        // Showing arms the 5-second auto-hide, and hiding cancels any pending one.
        if (animate) {
            delayHideController();
        } else {
            cancelHideController();
        }
        animateTopContainer(animate);
        animateBottomContainer(animate);
    }

    private void updateCurrentTime(int position) {
        // Formatted with timeFormat, which stays null until the first timer tick after a data
        // source is set.
        mCurrTime.setText(TimeUtil.getTime(timeFormat, position));
    }

    private void updateTotalTime(int duration) {
        mTotalTime.setText(TimeUtil.getTime(timeFormat, duration));
    }

    private void updateSecondaryProgress(int progress) {
        mSeekBar.setSecondaryProgress(progress);
        mBottomSeekBar.setSecondaryProgress(progress);
    }

    private void cancelTopAnimation() {
        // Listeners are stripped after cancel so a cancelled animator cannot call back into the
        // views afterwards.
        if (topAnimator != null) {
            topAnimator.cancel();
            topAnimator.removeAllListeners();
            topAnimator.removeAllUpdateListeners();
        }
    }

    private void cancelBottomAnimation() {
        if (bottomAnimator != null) {
            bottomAnimator.cancel();
            bottomAnimator.removeAllListeners();
            bottomAnimator.removeAllUpdateListeners();
        }
    }

    private boolean isBottomContainerShowing() {
        // This visibility decides each toggle: visible means the next tap hides. In "play_small"
        // mode the container stays GONE, so every tap requests showing. Those taps alternate
        // between the pause in animateBottomContainer and the resume branch of
        // setControllerVisible.
        return mBottomContainer.getVisibility() == View.VISIBLE;
    }

    private void toggleController() {
        setControllerVisible(!isBottomContainerShowing());
    }

    private void delayHideController() {
        // Cancelling first leaves at most one hide message queued, so the 5 seconds count from the
        // latest show or resume.
        cancelHideController();
        handler.sendEmptyMessageDelayed(msgHideController, 5000);
    }

    private void cancelHideController() {
        // Used when hiding, detaching and unbinding, as well as before re-arming.
        handler.removeMessages(msgHideController);
    }
}
