/*
 * Plays one video on a detail page whose top area grows from a centered 200dp square to full
 * screen width and its measured height when opened, and shrinks back to that square before the
 * page closes. Playback goes through the VideoCommentAssistPlayer singleton: the activity
 * registers as its receiver-event listener, attaches a receiver group with a gesture cover, then
 * plays the intent's video into the container. The back key and receiver event -100 both call
 * shrinkToCorner, whose animator finishes the page when it ends. topHeight is measured once after
 * the first layout and is shared by both size animations.
 */
package com.elnevan.kupi.video.playvideo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.StatusBarUtil;
import com.elnevan.kupi.video.cover.GestureCover;
import com.elnevan.kupi.video.play.ReceiverGroupManager;

/**
 * 详情页
 */
public class VideoCommentPageActivity extends AppCompatActivity implements OnReceiverEventListener {

    /**
     * Area whose size, margins and alpha are animated on open and close.
     */
    private RelativeLayout topLayout;
    private ValueAnimator sizeAnimator;
    private AlphaAnimation alphaAnimation;
    /**
     * Laid-out height of topLayout; it is the expand target and the shrink start, and stays zero
     * until the first global layout pass.
     */
    private int topHeight;
    private boolean backPressed;
    private ImageView albumImage;
    private RelativeLayout container;
    private IReceiverGroup receiverGroup;
    private FeedListBean.VideoInfo videoInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_page);
        // Content is laid out behind a hidden status bar, so the status_bar view below is sized to
        // stand in for it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The params object is changed in place before the first layout pass, so the new height is
        // used when the view is first measured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = findViewById(R.id.status_bar).getLayoutParams();
            layoutParams.height = StatusBarUtil.getStatusBarHeight((Context) this);
        }
        // Turns off the system enter transition, because expandTopLayout provides the opening
        // motion.
        overridePendingTransition(0, 0);
        topLayout = (RelativeLayout) findViewById(R.id.rlTop);
        // The extra must be present: videoInfo is dereferenced below without a null check.
        videoInfo = (FeedListBean.VideoInfo) getIntent().getSerializableExtra("VIDEO_ITEM_DATA");
        container = (RelativeLayout) findViewById(R.id.layoutContainer);
        albumImage = (ImageView) findViewById(R.id.albumImage);

        // Registered before the receiver group is attached, so -100 events from the gesture cover
        // reach onReceiverEvent.
        VideoCommentAssistPlayer.get().addOnReceiverEventListener(this);
        receiverGroup = ReceiverGroupManager.getInstance().getReceiverGroup(this);
        GestureCover gestureCover = new GestureCover(this);
        receiverGroup.addReceiver("gesture_cover", gestureCover);
        // Flags in the group's shared values for covers to read; screen switching is turned off on
        // this page.
        receiverGroup.getGroupValue().putBoolean("controller_top_enable", true);
        receiverGroup.getGroupValue().putBoolean("complete_top_enable", true);
        receiverGroup.getGroupValue().putBoolean("screen_switch_enable", false);

        VideoCommentAssistPlayer.get().setReceiverGroup(receiverGroup, "comment_detail", this);

        DataSource dataSource = new DataSource(videoInfo.getVideourl());
        dataSource.setTitle("");
        // Player is reset before the new data source is stored and played.
        VideoCommentAssistPlayer.get().reset();
        receiverGroup.getGroupValue().putObject("data_source", dataSource);
        // The cover image falls back to the video URL when the first picture is empty; both use a
        // flat color as placeholder and error image.
        if (!ActivityUtils.isActivityDestroyed(this)) {
            Glide.with(this)
                    .setDefaultRequestOptions(
                            new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .error(R.color.color_EDECED)
                                    .placeholder(R.color.color_EDECED))
                    .load(TextUtils.isEmpty(videoInfo.getFirstpic()) ? videoInfo.getVideourl() : videoInfo.getFirstpic())
                    .into(albumImage);
        }
        VideoCommentAssistPlayer.get().play(container, dataSource, "play_normal");
        // The final height is only known after layout, so the expand starts from this listener,
        // which removes itself so it runs only once.
        topLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        topHeight = topLayout.getHeight();
                        expandTopLayout();
                        topLayout.getViewTreeObserver()
                                .removeOnGlobalLayoutListener( this);
                    }
                });
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
        // Every event code other than -100 is ignored.
        switch (eventCode) {
            // back requested from the gesture cover
            case -100:
                shrinkToCorner();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listener is removed before the shared player is destroyed, so no callbacks reach a
        // finished activity.
        VideoCommentAssistPlayer.get().removeOnReceiverEventListener(this);
        VideoCommentAssistPlayer.get().destroy();
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed here, so the page closes only after the shrink animation instead of
            // through onBackPressed.
            case KeyEvent.KEYCODE_BACK:
                shrinkToCorner();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A finished video is neither paused here nor resumed in onResume.
        if (VideoCommentAssistPlayer.get().getState() == BaseInternalPlayer.STATE_PLAYBACK_COMPLETE) return;
        if (VideoCommentAssistPlayer.get().isInPlaybackState()) {
            VideoCommentAssistPlayer.get().pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listener is added again on each resume, as well as in onCreate.
        VideoCommentAssistPlayer.get().addOnReceiverEventListener(this);
        if (VideoCommentAssistPlayer.get().getState() == BaseInternalPlayer.STATE_PLAYBACK_COMPLETE) return;
        if (VideoCommentAssistPlayer.get().isInPlaybackState()) {
            VideoCommentAssistPlayer.get().resume();
        }
    }

    private void expandTopLayout() {
        topLayout.setBackgroundColor( Color.TRANSPARENT);
        // Fraction runs 0 to 1 and each bound is interpolated with IntEvaluator, start + fraction
        // × (end − start), truncated to int.
        sizeAnimator = ValueAnimator.ofFloat(0f, 1f);
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                // With 200dp = 600px, topHeight 900 and screen width 1080, the start is 600×600 at
                // margins 150 and 240; at fraction 0.5 it is 750 high, 840 wide, with margins 75
                // and 120.
                layoutParams.height = evaluator.evaluate(fraction, ScreenUtils.dp2px(VideoCommentPageActivity.this, 200), topHeight);
                layoutParams.width = evaluator.evaluate(fraction, ScreenUtils.dp2px(VideoCommentPageActivity.this, 200), ScreenUtils.getScreenWidth((Context) VideoCommentPageActivity.this));
                layoutParams.topMargin = evaluator.evaluate(fraction, (topHeight - ScreenUtils.dp2px(VideoCommentPageActivity.this, 200)) / 2, 0);
                layoutParams.leftMargin = evaluator.evaluate(fraction, (ScreenUtils.getScreenWidth((Context) VideoCommentPageActivity.this) - ScreenUtils.dp2px(VideoCommentPageActivity.this, 200)) / 2, 0);
                // Setting the params each frame forces a relayout, so the size change is visible.
                topLayout.setLayoutParams(layoutParams);
            }
        });
        sizeAnimator.setDuration(200);
        sizeAnimator.start();
        // The fade runs alongside the size change and has the same 200 ms length.
        fadeInBackground();
    }

    public void fadeInBackground() {

        // The alpha animation applies to the whole view and its children; fill-after keeps the
        // final alpha once it ends.
        topLayout.setBackgroundColor(Color.BLACK);
        alphaAnimation = new AlphaAnimation( 0, 1);
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillAfter(true);
        topLayout.startAnimation(alphaAnimation);
    }

    public void fadeOutBackground() {

        topLayout.setBackgroundColor(Color.BLACK);
        alphaAnimation = new AlphaAnimation( 1, 0);
        // At 180 ms the fade-out ends before the 200 ms shrink, and fill-after holds alpha 0, so
        // the view is already invisible when finishPage runs.
        alphaAnimation.setDuration(180);
        alphaAnimation.setFillAfter(true);
        topLayout.startAnimation(alphaAnimation);
    }

    public void shrinkToCorner() {
        // Mirrors expandTopLayout with start and end swapped, ending as a 200dp square centered in
        // the original area.
        sizeAnimator = ValueAnimator.ofFloat(0f, 1f);
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                layoutParams.height = evaluator.evaluate(fraction, topHeight, ScreenUtils.dp2px(VideoCommentPageActivity.this, 200));
                layoutParams.width = evaluator.evaluate(fraction, ScreenUtils.getScreenWidth((Context) VideoCommentPageActivity.this), ScreenUtils.dp2px(VideoCommentPageActivity.this, 200));
                layoutParams.topMargin = evaluator.evaluate(fraction, 0, (topHeight - ScreenUtils.dp2px(VideoCommentPageActivity.this, 200)) / 2);
                layoutParams.leftMargin = evaluator.evaluate(fraction, 0, (ScreenUtils.getScreenWidth((Context) VideoCommentPageActivity.this) - ScreenUtils.dp2px(VideoCommentPageActivity.this, 200)) / 2);
                topLayout.setLayoutParams(layoutParams);
            }
        });
        sizeAnimator.setDuration(200);
        sizeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Finishing waits for the shrink to end, so the closing animation is seen in full.
                finishPage();
            }
        });
        sizeAnimator.start();
        fadeOutBackground();
    }

    public void finishPage() {
        finish();
        // Called after finish to suppress the system exit transition.
        overridePendingTransition(0, 0);
    }

}
