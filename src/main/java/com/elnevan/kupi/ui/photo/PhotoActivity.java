/*
 * Shows a full-screen, swipeable viewer for the images passed in the launching intent, or a single
 * image when a "USER_IMAGE" string is given. ImageBrowseAdapter builds each page as a zoomable
 * photo, a tiled tall-image view or a GIF page that plays a looping clip through GifAssistPlayer.
 * It tags each page "photo", "long" or "video", and FloatViewPager's handlers read the adapter's
 * primary page to decide how drags are treated. animateEnter grows topLayout from a centred 200 dp
 * box to full screen once its height is measured, and animateExit reverses that before
 * finishActivity. Save, share and emoji actions all read the image at currentIndex. Storage
 * permission results arrive through PermissionGen request codes 101 (save) and 102 (emoji).
 */
package com.elnevan.kupi.ui.photo;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.elnevan.ijkplayer.IjkPlayer;
import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.KuPiApplication;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.DialogManager;
import com.elnevan.kupi.utils.ImageUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.ShareHelper;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.video.play.GifAssistPlayer;
import com.elnevan.kupi.video.utils.GlideOptions;
import com.elnevan.kupi.video.utils.PUtil;
import com.elnevan.kupi.widget.DialogView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropTransformation;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description:图片浏览类
 */
public class PhotoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shows the position as "n/total"; hidden in single user-image mode.
     */
    private TextView counterText;
    private ImageView downloadButton;
    private ImageView shareButton;
    /**
     * Custom pager that reports drag-to-dismiss progress and asks the handlers set in initViews
     * whether to let a drag through.
     */
    private FloatViewPager viewPager;
    private ImageView wechatEmojiButton;
    /**
     * Bouncing hint over the emoji button; it is shown until the "is_used_emoji_detail" preference
     * is written by hideGuidance.
     */
    private ImageView wechatEmojiGuidance;
    /**
     * Backdrop whose alpha follows the dismiss drag in onPositionChange.
     */
    private View backgroundView;
    private RelativeLayout topLayout;
    /**
     * Height of topLayout measured on the first layout pass; it stays 0 until then and is the
     * full-screen height used by both the enter and exit animations.
     */
    private int screenHeight;
    /**
     * Reassigned by animateEnter and by animateExit, so it holds whichever size animation was
     * started last.
     */
    private ValueAnimator valueAnimator;
    private AlphaAnimation alphaAnimation;
    /**
     * Read from the "IMAGE_PATH" extra; it is null when the screen was opened only with a user
     * image.
     */
    private ArrayList<FeedListBean.ImageInfo> imageInfos;
    private ImageBrowseAdapter adapter;
    /**
     * Starts at the "PICTURE_POSITION" extra and is updated on each page selection. Download,
     * share and emoji share use it to pick the image, and createPage uses it to pick which video
     * page starts at creation.
     */
    private int currentIndex;
    /**
     * Post data from the "IMAGE_BEAN" extra, used for the share gate and the analytics fields; it
     * may be null, so most uses test it first.
     */
    private FeedListBean feedBean;
    /**
     * Kept so shareMenuListener can dismiss the dialog after a platform is picked.
     */
    private DialogView shareDialog;
    /**
     * When non-empty, the pager shows exactly one page built from this URL and every action button
     * is hidden.
     */
    private String userImage;

    /**
     * Created while the activity is constructed on the main thread, so its messages run there and
     * can touch the download button. The save thread sends 2 before saving (button disabled), then
     * 0 or 1 when done (toast and button re-enabled).
     */
    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtils.showToast(StringUtils.getString(R.string.save_picture_success));
                    downloadButton.setClickable(true);
                    break;
                case 1:
                    ToastUtils.showToast(StringUtils.getString(R.string.save_picture_fail));
                    downloadButton.setClickable(true);
                    break;
                case 2:
                    ToastUtils.showToast(StringUtils.getString(R.string.start_save_picture));
                    downloadButton.setClickable(false);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Last index reported by the page-change listener added in initViews; it is passed on to
     * playGifAt.
     */
    private int pageIndex = 0;

    //找出未授予的权限
    @TargetApi(23)
    public List<String> findUngrantedPermissions(Activity activity, String... permissions) {
        // Collects, in the given order, every permission not yet granted; the result is empty when
        // all are granted or none were passed. checkSelfPermission on Activity needs API 23, so
        // requestStoragePermission calls this only behind its SDK check.
        List<String> needRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(permission);
            }
        }
        return needRequest;
    }

    /**
     * Handles the share, download and emoji controls wired in setListeners.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_share:
                // Sharing is refused only when post data exists and its verifystatus is any value
                // other than 20. With no feedBean the dialog still opens, and shareToPlatform then
                // reports an empty post id.
                if (feedBean != null && feedBean.getVerifystatus() != 20) {
                    ToastUtils.showToast("该贴暂未审核通过不可被分享");
                    return;
                }
                // The dialog's items call back into shareMenuListener, which shares the image at
                // currentIndex.
                shareDialog = DialogManager.showShareDialog(this, feedBean, false, false, shareMenuListener);
                break;
            case R.id.iv_download:
                //友盟统计----》黑光模式点击保存图片点击量
                UmEventUtils.onEvent(this, "Blacklight_action", "action", "download");
                // For a download the uuid and id fields are sent empty, unlike the per-page click
                // events that fill them from feedBean.
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "Blacklight_action", "action",
                        String.valueOf(System.currentTimeMillis()), "download", "clk", feedBean == null ? "" : feedBean.getAbtype());
                // The grant result returns through onRequestPermissionsResult, and PermissionGen
                // then calls the method annotated with request code 101, permissionSuccess, which
                // starts the save.
                PermissionGen
                        .with(this)
                        .addRequestCode(101)
                        .permissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        .request();
                break;
            case R.id.iv_wechat_emoji_guidance:
            case R.id.tv_send_wechat_emoji:
                // requestStoragePermission returns true when it has just launched a request, and
                // the share then waits for permissionSucc (code 102). When it returns false
                // (permissions granted, or below API 23) the emoji is shared at once.
                if (!requestStoragePermission()) {
                    if (imageInfos != null) {
                        shareEmoji(imageInfos.get(currentIndex));
                    }
                }
                // The hint is hidden on any tap of either emoji control, whether or not sharing
                // started, so the preference that suppresses it is written on first use.
                hideGuidance();
                break;
        }
    }

    //统计并分享表情到微信
    private void shareEmoji(FeedListBean.ImageInfo imageInfo) {
        // Both analytics events are recorded before the input checks below, so they are sent even
        // when nothing ends up being shared.
        UmEventUtils.onEvent(this, "emotion_share", "page", "blacklight");
        AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(), Preferences.getUserId(), feedBean == null ? "" : feedBean.getId(), "emotion_share", "page",
                String.valueOf(System.currentTimeMillis()), "blacklight", "clk", feedBean == null ? "" : feedBean.getAbtype());
        // Nothing is shared for a null image or an empty URL.
        if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getUrl())) {
            UMEmoji emoji;
            // The watermark replaces the URL only when it is non-empty and starts with "http";
            // otherwise the plain URL is sent.
            if (TextUtils.isEmpty(imageInfo.getWatermark()) || !imageInfo.getWatermark().startsWith("http")) {
                emoji = new UMEmoji(
                        this,
                        imageInfo.getUrl());
            } else {
                emoji = new UMEmoji(
                        this,
                        imageInfo.getWatermark());
            }
            // The preview falls back to the bundled share_default_icon when the image has no
            // thumbnail.
            if (!TextUtils.isEmpty(imageInfo.getThumbnail())) {
                emoji.setThumb(
                        new UMImage(
                                this,
                                imageInfo.getThumbnail()));
            } else {
                emoji.setThumb(
                        new UMImage(
                                this,
                                R.mipmap.share_default_icon));
            }
            // Goes straight to SHARE_MEDIA.WEIXIN with no callback, so shareListener's toasts and
            // its share-count request do not run for emoji shares.
            new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(emoji)
                    .share();
        }
    }

    /**
     * Sets up full screen, reads the extras and leaves at once when there is nothing to show. The
     * entry animation is held back until the first layout pass.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        // Hides the status bar and lets the layout extend under it, so the animated box can fill
        // the entire screen height.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Turns off the window's own transition so that the custom size animation is the only
        // visible entry effect.
        overridePendingTransition(0, 0);
        readIntent();
        // With no user image and a null or empty list there is no page to build, so the activity
        // finishes. The return stops initViews from running on missing data.
        if (TextUtils.isEmpty(userImage) && (imageInfos == null || imageInfos.size() == 0)) {
            this.finish();
            return;
        }
        initViews();
        setListeners();
        // topLayout has no height until it has been laid out, so this waits for the first global
        // layout.
        topLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        screenHeight = topLayout.getHeight();
                        // Removing the listener right away makes the entry animation run once
                        // rather than on every later layout.
                        topLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Runs only after screenHeight is set, because animateEnter interpolates
                        // toward it.
                        animateEnter();
                    }
                });
    }

    /**
     * Makes the hint fully opaque and bounces it up by 10 dp and back, each leg taking 450 ms and
     * repeating without end. After 3000 ms it fades out unless the activity is already destroyed.
     */
    private void showGuidance() {
        wechatEmojiGuidance.setVisibility(View.VISIBLE);
        wechatEmojiGuidance.setAlpha(1f);
        TranslateAnimation translateAnimation =
                new TranslateAnimation(0, 0, 0, -ScreenUtils.dp2px(this, 10));
        translateAnimation.setDuration(450);
        translateAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        translateAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        wechatEmojiGuidance.startAnimation(translateAnimation);
        // A Handler created here on the main thread posts the timed hide. The destroyed check
        // keeps it from touching the view after the screen is gone.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!ActivityUtils.isActivityDestroyed(PhotoActivity.this)) {
                            hideGuidance();
                        }
                    }
                }, 3000);
    }

    /**
     * Fades the hint to transparent over 400 ms. At the end it writes the preference that
     * initViews checks, stops the bounce and removes the hint from layout. Both the timer and an
     * emoji tap call this, so the same true value can be written twice.
     */
    private void hideGuidance() {
        wechatEmojiGuidance
                .animate()
                .alpha(0f)
                .setDuration(400)
                .setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (!ActivityUtils.isActivityDestroyed(PhotoActivity.this)) {
                                    // Once this flag is true, initViews never calls showGuidance
                                    // again.
                                    Preferences.putBoolean("is_used_emoji_detail", true);
                                    wechatEmojiGuidance.clearAnimation();
                                    wechatEmojiGuidance.setVisibility(View.GONE);
                                }
                            }
                        })
                .start();
    }

    /**
     * Returns true only on API 23 or later when at least one of the two storage permissions is
     * missing and a request with code 102 has been launched. A false result tells the caller it
     * may go ahead now.
     */
    private boolean requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (findUngrantedPermissions(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).size() > 0) {
                PermissionGen
                        .with(this)
                        .addRequestCode(102)
                        .permissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request();
                return true;
            }
        }
        return false;
    }

    /**
     * Wires the click handlers and a first page-change listener; initViews adds a second one, and
     * both run on every selection.
     */
    private void setListeners() {
        downloadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        wechatEmojiButton.setOnClickListener(this);
        wechatEmojiGuidance.setOnClickListener(this);
        // Registered after initViews has already called setCurrentItem, so it does not fire for
        // the opening page; the counter for that page is set directly in initViews.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // With a null list, in user-image mode, the counter and currentIndex are left
                // alone. Example: selecting index 2 of 5 sets currentIndex to 2 and shows "3/5".
                if (imageInfos != null) {
                    currentIndex = i;
                    counterText.setText(String.valueOf(i + 1) + "/" + imageInfos.size());
                }
                // A "gesture" event is logged on every page selection, including programmatic ones
                // after start-up.
                UmEventUtils.onEvent(PhotoActivity.this, "Blacklight_action", "action", "gesture");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "Blacklight_action", "action",
                        String.valueOf(System.currentTimeMillis()), "gesture", "clk", feedBean == null ? "" : feedBean.getAbtype());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Binds the views, chooses which controls to show, builds the adapter and installs
     * FloatViewPager's dismiss, drag and long-image handlers.
     */
    private void initViews() {
        topLayout = (RelativeLayout) findViewById(R.id.rlTop);
        backgroundView = findViewById(R.id.background_view);
        counterText = (TextView) findViewById(R.id.tv_counter);
        downloadButton = (ImageView) findViewById(R.id.iv_download);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        viewPager = (FloatViewPager) findViewById(R.id.images_view);
        wechatEmojiButton = (ImageView) findViewById(R.id.tv_send_wechat_emoji);
        wechatEmojiGuidance = (ImageView) findViewById(R.id.iv_wechat_emoji_guidance);
        // In single-image mode there is no list to count, save or share, so all action controls
        // and the hint are hidden.
        if (!TextUtils.isEmpty(userImage)) {
            counterText.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            wechatEmojiButton.setVisibility(View.GONE);
            wechatEmojiGuidance.setVisibility(View.GONE);
        } else {
            counterText.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            wechatEmojiButton.setVisibility(View.VISIBLE);
            // The hint shows only until hideGuidance has stored the "is_used_emoji_detail" flag.
            if (!Preferences.getBoolean("is_used_emoji_detail", false)) {
                showGuidance();
            } else {
                wechatEmojiGuidance.setVisibility(View.GONE);
            }
        }

        // keep two pages on each side loaded
        viewPager.setOffscreenPageLimit(2);
        // The adapter gets the same list, which may be null; getCount then reports one page, the
        // user image.
        adapter = new ImageBrowseAdapter(this, imageInfos);
        viewPager.setAdapter(adapter);
        // No page-change listener exists yet at this point, so no selection event fires for the
        // opening page. Its clip is instead started inside createPage when position equals
        // currentIndex.
        viewPager.setCurrentItem(currentIndex);
        if (imageInfos != null) {
            counterText.setText(String.valueOf(currentIndex + 1) + "/" + imageInfos.size());
        }
        // playingIndex starts at -1, so any later selection, including a return to the opening
        // page, reaches playGifAt and starts that page's clip.
        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        pageIndex = i;
                        playGifAt(pageIndex);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
        // FloatViewPager reports drag-to-dismiss progress through onPositionChange and a completed
        // dismiss through onDismiss.
        viewPager.setPositionListener(new FloatViewPager.OnPositionChangeListener() {
            @Override
            public void onDismiss() {
                //友盟---》向下拖动，退出了黑光模式
                UmEventUtils.onEvent(PhotoActivity.this, "Blacklight_action", "action", "drop_down");
                if (feedBean != null) {
                    AppTrackUpload.uploadEvent(feedBean.getUuid(), Preferences.getUserId(), feedBean.getId(), "Blacklight_action",
                            "action", String.valueOf(System.currentTimeMillis()), "drop_down", "exp", feedBean == null ? "" : feedBean.getAbtype());
                }
                // Finishes without the shrink animation, since the content has already been
                // dragged away.
                finishActivity();
            }

            @Override
            public void onPositionChange(int x, int y, float xy) {
                // The backdrop fades as the drag grows; for example, a progress of 0.3 gives alpha
                // 0.7. Values of 1 or more clamp to 0, which makes the backdrop invisible.
                float alpha = 1.0f - xy;
                float scale = Math.min(1f, xy * 5);
                backgroundView.setAlpha(Math.max(0f, alpha));
            }
        });
        // Decides from the current page's tag and state whether the pager's drag handling is
        // blocked (true) or allowed (false). A null or unrecognised primary view falls through to
        // true.
        viewPager.setDisallowInterruptHandler(new FloatViewPager.DisallowInterruptHandler() {
            @Override
            public boolean disallowInterrupt() {
                View view = adapter.getPrimaryView();
                // Photo pages block while their spinner is still visible and whenever zoom differs
                // from 1, so a drag pans the zoomed image instead.
                if (view != null && "photo".equals(view.getTag())) {
                    View photoView = view.findViewById(R.id.iv_photo_view);
                    View loadingView = view.findViewById(R.id.loading_view_loading);
                    if (photoView != null && photoView instanceof PhotoView) {
                        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                            return true;
                        }
                        return !((((PhotoView) photoView).getScale() == 1.0f)); //same with initial scale
                    }
                } else if (view != null && "long".equals(view.getTag())) {
                    // Tall pages allow the drag only when scrolled to the top or bottom end;
                    // between the two they block it so vertical drags scroll the image.
                    SubsamplingScaleImageView imageView = view.findViewById(R.id.iv_long_image);
                    if (imageView != null) {
                        // getHeight() / getScale() turns the view height into source pixels, and
                        // half of that is the distance from the visible centre to the top edge.
                        // Example: a 1920 px view at scale 1 gives 960, so a centre y of 960 or
                        // less means the top of the image is on screen.
                        if (imageView.getCenter() != null && imageView.getCenter().y <= imageView.getHeight() / imageView.getScale() / 2) {
                            return false;
                        }
                        // Mirror test for the bottom end. Example: source height 6000, centre y
                        // 5040 and a 960 half-viewport give 6000 - 5040 = 960, which is not above
                        // 960, so the drag is allowed.
                        if (imageView.getCenter() != null && (imageView.getSHeight() - imageView.getCenter().y <= imageView.getHeight() / imageView.getScale() / 2)) {
                            return false;
                        }
                    }
                } else if (view != null && "video".equals(view.getTag())) {
                    // Video pages never block, so a drag on one always goes to the pager.
                    return false;
                }

                return true;
            }
        });

        // Reports whether the page on screen is a tall-image page, read from the "long" tag that
        // createPage sets.
        viewPager.setLongHandler(new FloatViewPager.LongHandler() {
            @Override
            public boolean isLong() {
                View view = adapter.getPrimaryView();
                if (view != null && "long".equals(view.getTag())) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Copies the four extras into fields. A missing position defaults to 0; the other three stay
     * null when absent.
     */
    private void readIntent() {
        if (getIntent() != null) {
            currentIndex = getIntent().getIntExtra("PICTURE_POSITION", 0);
            // Unchecked cast: the extra must hold an ArrayList of ImageInfo, or this line throws
            // ClassCastException.
            imageInfos = (ArrayList<FeedListBean.ImageInfo>) getIntent().getSerializableExtra("IMAGE_PATH");
            feedBean = (FeedListBean) getIntent().getSerializableExtra("IMAGE_BEAN");
            userImage = getIntent().getStringExtra("USER_IMAGE");
        }
    }

    /**
     * Passes the system result to PermissionGen, which calls the method annotated for the matching
     * request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Runs after the code-101 grant. It saves the image at currentIndex on a new thread and
     * reports progress through saveHandler.
     */
    @PermissionSuccess(requestCode = 101)
    public void permissionSuccess() {
        downloadButton.setClickable(false);
        // The image is fetched on the main thread before the worker starts, so a swipe during the
        // save does not change which image is written.
        final FeedListBean.ImageInfo image = imageInfos.get(currentIndex);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread with the image taken before it starts. Whenever a
                // watermark is non-empty it is saved instead of the URL, unlike sharing, which
                // also requires the watermark to start with "http".
                if (!TextUtils.isEmpty(image.getUrl())) {
                    // Message 2 shows the "saving" toast and keeps the button disabled while the
                    // save runs.
                    saveHandler.obtainMessage(2).sendToTarget();
                    // The GIF test lower-cases the URL and needs no dot, so "x.GIF" and "xgif"
                    // both take the GIF path. Page building instead checks for ".gif" or ".GIF".
                    if (image.getUrl().toLowerCase().endsWith("gif")) {
                        if (ImageUtils.saveGif(!TextUtils.isEmpty(image.getWatermark()) ?
                                image.getWatermark() : image.getUrl(), PhotoActivity.this)) {
                            saveHandler.obtainMessage(0).sendToTarget();
                        } else {
                            saveHandler.obtainMessage(1).sendToTarget();
                        }
                    } else {
                        if (ImageUtils.saveImage(PhotoActivity.this, !TextUtils.isEmpty(image.getWatermark()) ?
                                image.getWatermark() : image.getUrl())) {
                            saveHandler.obtainMessage(0).sendToTarget();
                        } else {
                            saveHandler.obtainMessage(1).sendToTarget();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Runs after the code-102 grant and finishes the emoji share that requestStoragePermission
     * deferred.
     */
    @PermissionSuccess(requestCode = 102)
    public void permissionSucc() {
        if (imageInfos != null) {
            shareEmoji(imageInfos.get(currentIndex));
        }
    }

    /**
     * A denied save request ends here with no feedback to the user.
     */
    @PermissionFail(requestCode = 101)
    public void permissionFailure() {
    }

    /**
     * Index whose clip was last requested; -1 means none yet, so the first call for any index goes
     * ahead.
     */
    int playingIndex = -1;

    /**
     * Ignores a repeat of the current index, then tries 300 ms later to start the looping clip for
     * that page. The delayed task reads playingIndex when it runs, so after two quick selections
     * both tasks act on the latest index.
     */
    void playGifAt(int index) {
        if (index == playingIndex) {
            return;
        }
        playingIndex = index;
        new Handler().
                postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Goes ahead only for a page whose URL ends in ".gif" or ".GIF"
                                // and that has an mp4url, the same test createPage uses to build a
                                // "video" page.
                                if (viewPager == null || imageInfos == null || imageInfos.get(playingIndex) == null
                                        || TextUtils.isEmpty(imageInfos.get(playingIndex).getUrl())
                                        || !(imageInfos.get(playingIndex).getUrl().endsWith(".GIF") || imageInfos.get(playingIndex).getUrl().endsWith(".gif"))
                                        || TextUtils.isEmpty(imageInfos.get(playingIndex).getMp4url())) {
                                    return;
                                }
                                //寻找播放容器
                                for (int i = 0; i < viewPager.getChildCount(); i++) {
                                    // Only pages the pager has already built are its children,
                                    // within two of the current page given the offscreen limit. A
                                    // page not built yet is not found, and nothing plays.
                                    View v = viewPager.getChildAt(i);
                                    if (v != null && "video".equals(v.getTag())) {
                                        FrameLayout flVideo = v.findViewById(R.id.flVideo);
                                        if (flVideo == null) {
                                            continue;
                                        }
                                        // Matches the tag createPage put on flVideo, the mp4 URL
                                        // followed by the index. For example, "clip.mp4" at index
                                        // 3 gives "clip.mp43", so the same clip on two pages still
                                        // resolves to one container.
                                        if ((imageInfos.get(playingIndex).getMp4url() + playingIndex).equals(flVideo.getTag())) {
                                            //播放视频
                                            GifAssistPlayer.getInstance().getGroupValue().clear();
                                            // The clip URL is routed through the application's
                                            // proxy, exactly as in createPage, before the shared
                                            // player takes it.
                                            String uri = KuPiApplication.getProxy(PhotoActivity.this).getProxyUrl(imageInfos.get(playingIndex).getMp4url());
                                            DataSource dataSource = new DataSource(uri);
                                            GifAssistPlayer.getInstance().play(flVideo, dataSource, "play_normal");
                                            GifAssistPlayer.getInstance().getAssist().getRender().updateAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);

                                            BaseInternalPlayer internalPlayer = GifAssistPlayer.getInstance().getAssist().getAVPlayer().getmInternalPlayer();
                                            if (internalPlayer instanceof IjkPlayer) {
                                                // Looping applies only when the inner player is an
                                                // IjkPlayer with a live media player, so the clip
                                                // then repeats like the GIF it replaces.
                                                if (((IjkPlayer) internalPlayer).getmMediaPlayer() != null) {
                                                    ((IjkPlayer) internalPlayer).getmMediaPlayer().setLooping(true);
                                                }
                                            }
                                            return;
                                        }
                                    }
                                }
                            }
                        }, 300);
    }

    /**
     * Stops the hint's endless bounce once the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (wechatEmojiGuidance != null) {
            wechatEmojiGuidance.clearAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the looping clip that this screen may have started. viewPager is null when
        // onCreate finished early, in which case nothing was played here.
        if (viewPager != null && GifAssistPlayer.getInstance().getAssist() != null
                && GifAssistPlayer.getInstance().getAssist().getAVPlayer() != null) {
            BaseInternalPlayer internalPlayer = GifAssistPlayer.getInstance().getAssist().getAVPlayer().getmInternalPlayer();
            if (internalPlayer != null) {
                internalPlayer.stop();
            }
        }
    }

    /**
     * Over 200 ms, topLayout grows from a centred box 200 dp square to full width by screenHeight
     * while its margins drop to 0, and fadeInBackground runs alongside.
     */
    void animateEnter() {
        topLayout.setBackgroundColor(Color.TRANSPARENT);
        valueAnimator = ValueAnimator.ofFloat(0, 100);
        valueAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    private IntEvaluator evaluator = new IntEvaluator();

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The animator runs from 0 to 100, so dividing by 100 gives the 0–1
                        // fraction. IntEvaluator returns start + fraction × (end - start) as an
                        // int. Example with 200 dp = 600 px and screenHeight 1920: at 0.5, height
                        // = 600 + 0.5 × 1320 = 1260 and topMargin = 660 + 0.5 × (0 - 660) = 330.
                        float fraction = (float) animation.getAnimatedValue() / 100;
                        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                        rlp.height =
                                evaluator.evaluate(
                                        fraction,
                                        ScreenUtils.dp2px(PhotoActivity.this, 200),
                                        screenHeight);
                        rlp.width =
                                evaluator.evaluate(
                                        fraction,
                                        ScreenUtils.dp2px(PhotoActivity.this, 200),
                                        ScreenUtils.getScreenWidth((PhotoActivity.this)));
                        rlp.topMargin =
                                evaluator.evaluate(
                                        fraction,
                                        (screenHeight - ScreenUtils.dp2px(PhotoActivity.this, 200)) / 2,
                                        0);
                        rlp.leftMargin =
                                evaluator.evaluate(
                                        fraction,
                                        (ScreenUtils.getScreenWidth(PhotoActivity.this) - ScreenUtils.dp2px(PhotoActivity.this, 200)) / 2,
                                        0);
                        topLayout.setLayoutParams(rlp);
                    }
                });
        // The end listener is added after start(); an animator still calls it when that run ends,
        // so the background goes back to transparent after the fade.
        valueAnimator.setDuration(200);
        valueAnimator.start();
        valueAnimator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        topLayout.setBackgroundColor(Color.TRANSPARENT);
                    }
                });
        // fadeInBackground sets the background black and fades the whole layout in at the same
        // time as the resize.
        fadeInBackground();
    }

    /**
     * Builds one page per position and tags its root view "photo", "long" or "video". The pager's
     * handlers and playGifAt read those tags, and primaryView tracks the page on screen.
     */
    class ImageBrowseAdapter extends PagerAdapter {

        /**
         * Holds the same list as the activity's field, so positions line up with currentIndex.
         */
        private List<FeedListBean.ImageInfo> imageInfos;
        private Context context;
        private View primaryView;

        public ImageBrowseAdapter(Context context, ArrayList<FeedListBean.ImageInfo> imageInfos) {
            this.imageInfos = imageInfos;
            this.context = context;
        }

        /**
         * Builds the single page for single user-image mode: the thumbnail layer is hidden and the
         * full image goes into the zoomable view when Glide delivers it. A tap shrinks and exits
         * without the click event the other pages log.
         */
        private View createPhotoPage(String url, ViewGroup container) {
            View view = LayoutInflater.from(context).
                    inflate(R.layout.photo_view, container, false);
            view.setTag("photo");
            final PhotoView photoView = view.findViewById(R.id.iv_photo_view);
            PhotoView photoViewThumbnail = view.findViewById(R.id.iv_photo_view_thumbnail);
            final ProgressBar loadingView = view.findViewById(R.id.loading_view_loading);
            photoViewThumbnail.setVisibility(View.GONE);
            RequestOptions requestOptions = new RequestOptions().centerCrop();
            // A SimpleTarget sets the drawable itself, so the spinner is hidden only when a
            // resource arrives; on a failed load it stays visible.
            Glide.with(PhotoActivity.this).setDefaultRequestOptions(requestOptions).
                    load(url).
                    into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                            showDrawable((Drawable) resource, transition);
                        }

                        private void showDrawable(@NonNull Drawable resource,
                                                  @Nullable Transition<? super Drawable> transition) {
                            loadingView.setVisibility(View.GONE);
                            if (resource != null) {
                                photoView.setImageDrawable(resource);
                            }
                        }
                    });
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateExit();
                }
            });
            // The page must be added to the container here, because instantiateItem returns it as
            // the page's key object.
            container.addView(view);
            return view;
        }

        /**
         * Sets the view to screen width and a height that keeps the image's aspect ratio, using
         * integer maths. Example: screen width 1080 and a 400×600 image give 1080 × 600 / 400 =
         * 1620. A zero width returns early to avoid dividing by zero.
         */
        private void sizeToScreenWidth(PhotoView imageView, FeedListBean.ImageInfo model) {
            if (model == null || model.getWidth() == 0) {
                return;
            }
            int width = PUtil.getScreenWidth(context);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = width;
            params.height = width * model.getHeight() / model.getWidth();
            imageView.setLayoutParams(params);
        }

        private boolean isLongImage(FeedListBean.ImageInfo model) {
            // An image counts as tall when, scaled to the screen width minus 12 dp, it would be
            // taller than the screen. Example: a 1080×1920 screen with 12 dp = 36 px gives 1044; a
            // 500×3000 image scales to 6264, so it is tall, while 500×800 scales to 1670, so it is
            // not.
            int maxWidth = PUtil.getScreenWidth(context) - PUtil.dip2px(context, 12);
            // A null model or a zero width or height is never treated as tall.
            if (model == null || model.getHeight() == 0 || model.getWidth() == 0
                    || ((maxWidth * model.getHeight()) / model.getWidth()) <= PUtil.getScreenHeight(context)) {
                return false;
            }
            return true;
        }

        /**
         * Page last set through setPrimaryItem; null until the pager sets one.
         */
        public View getPrimaryView() {
            return primaryView;
        }


        /**
         * Checks in order: single user-image page, then a tall image whose URL does not end in
         * lowercase ".gif", then a GIF with an mp4url (video page), and otherwise a photo page
         * that shows either an animated or a still image.
         */
        public View createPage(@NonNull ViewGroup container, int position) {

            if (!TextUtils.isEmpty(userImage)) {
                return createPhotoPage(userImage, container);
            }

            // Only lowercase ".gif" is excluded here, while the video and GIF tests below accept
            // ".GIF" as well.
            if (isLongImage(imageInfos.get(position)) && !TextUtils.isEmpty(imageInfos.get(position).getUrl())
                    && !(imageInfos.get(position).getUrl().endsWith(".gif"))) {
                //长图显示
                View view = LayoutInflater.from(context).
                        inflate(R.layout.long_image, container, false);
                view.setTag("long");
                // Tiled image view that can show very tall images, which are downloaded to a file
                // first.
                final SubsamplingScaleImageView longImage = view.findViewById(R.id.iv_long_image);
                final ImageView longDefault = view.findViewById(R.id.long_default);
                final ProgressBar loadingView = view.findViewById(R.id.loading_view_loading);
                // Zoom is limited to between 1× and 10×.
                longImage.setMinScale(1);
                longImage.setMaxScale(10);
                RequestOptions requestOptions = new RequestOptions().frame(1500000L).
                        centerCrop().
                        error(R.mipmap.default_icon).
                        placeholder(R.mipmap.default_icon);
                // asFile() asks Glide for the downloaded file rather than a decoded image, and the
                // tiled view then decodes from its path.
                Glide.with(PhotoActivity.this).
                        setDefaultRequestOptions(requestOptions).
                        asFile().
                        load(imageInfos.get(position).getUrl()).
                        into(new SimpleTarget() {
                            @Override
                            public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                                showFile((File) resource, transition);
                            }

                            private void showFile(@NonNull File resource,
                                                  @Nullable Transition<? super File> transition) {
                                longImage.setQuickScaleEnabled(true);
                                longImage.setZoomEnabled(true);
                                longImage.setPanEnabled(true);
                                longImage.setDoubleTapZoomDuration(100);
                                longImage.setMinimumScaleType(2);
                                longImage.setDoubleTapZoomDpi(2);
                                // The image is set with an explicit starting view state along with
                                // the file's URI.
                                longImage.setImage(ImageSource.uri(resource.getAbsolutePath()), new ImageViewState(0, new PointF(0, 0), 0));
                            }
                        });
                longImage.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                    @Override
                    public void onReady() {
                        // When onReady() fires, the spinner and the cropped placeholder are hidden
                        // together. The null check covers only loadingView.
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                            longDefault.setVisibility(View.GONE);
                        }
                    }
                });
                // These options are for the small placeholder loaded from the thumbnail, cached on
                // disk, with default_icon for both loading and error.
                requestOptions = new RequestOptions()
                        .centerCrop().
                                diskCacheStrategy(DiskCacheStrategy.ALL).
                                error(R.mipmap.default_icon).
                                placeholder(R.mipmap.default_icon);
                // The placeholder is cropped from the top to 150 dp wide and a height matching the
                // screen's shape. Example: 150 dp = 450 px on a 1080×1920 screen gives 1920 × 450
                // / 1080 = 800 px.
                RequestOptions opts = GlideOptions.bitmapTransform(
                        new CropTransformation(
                                ScreenUtils.dp2px(context, 150),
                                PUtil.getScreenHeight(context) * ScreenUtils.dp2px(context, 150) / PUtil.getScreenWidth(context),
                                CropTransformation.CropType.TOP
                        )
                );
                // The cropped thumbnail stays in longDefault until onReady hides it.
                Glide.with(context).setDefaultRequestOptions(requestOptions).
                        asBitmap().
                        apply(opts).
                        load(imageInfos.get(position).getThumbnail()).
                        into(longDefault);
                container.addView(view);
                // The tall image and its placeholder each log the same click event and exit, so a
                // tap works both before and after tiles are ready.
                longImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UmEventUtils.onEvent(PhotoActivity.this, "Blacklight_action", "action", "click");
                        if (feedBean != null) {
                            AppTrackUpload.uploadEvent(feedBean.getUuid(), Preferences.getUserId(), feedBean.getId(),
                                    "Blacklight_action", "action", String.valueOf(System.currentTimeMillis()),
                                    "click", "clk", feedBean.getAbtype());
                        }
                        animateExit();
                    }
                });
                longDefault.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UmEventUtils.onEvent(PhotoActivity.this, "Blacklight_action", "action", "click");
                        if (feedBean != null) {
                            AppTrackUpload.uploadEvent(feedBean.getUuid(), Preferences.getUserId(), feedBean.getId(),
                                    "Blacklight_action", "action", String.valueOf(System.currentTimeMillis()),
                                    "click", "clk", feedBean.getAbtype());
                        }
                        animateExit();
                    }
                });
                return view;
            } else {
                // Covers GIFs that have a clip, which become video pages, plus every other image,
                // which becomes a photo page.
                View view = null;
                if (!TextUtils.isEmpty(imageInfos.get(position).getUrl())
                        && (imageInfos.get(position).getUrl().endsWith(".GIF")
                        || imageInfos.get(position).getUrl().endsWith(".gif"))
                        && !TextUtils.isEmpty(imageInfos.get(position).getMp4url())) {
                    //gif,播放视频
                    view = LayoutInflater.from(context).
                            inflate(R.layout.photo_video_view, container, false);
                    // The "video" tag makes the dismiss handler allow drags and lets playGifAt
                    // find this page.
                    view.setTag("video");
                    PhotoView photoViewThumbnail = view.findViewById(R.id.iv_photo_view_thumbnail);
                    View vwOuter = view.findViewById(R.id.vwOuter);
                    FrameLayout flVideo = view.findViewById(R.id.flVideo);
                    // The container is cleared and tagged with the mp4 URL followed by the
                    // position, the key playGifAt matches on.
                    flVideo.removeAllViews();
                    flVideo.setTag(imageInfos.get(position).getMp4url() + position);
                    // The video box gets screen width and the image's aspect ratio; with either
                    // size 0 the layout's own size is kept.
                    if (imageInfos.get(position).getWidth() != 0 && imageInfos.get(position).getHeight() != 0) {
                        int width = PUtil.getScreenWidth(context);
                        ViewGroup.LayoutParams params = flVideo.getLayoutParams();
                        params.width = width;
                        params.height = width * imageInfos.get(position).getHeight() / imageInfos.get(position).getWidth();
                        flVideo.setLayoutParams(params);
                    }
                    // Starts playback at once only for the page at currentIndex, which covers the
                    // opening page; playGifAt starts pages reached later by swiping.
                    if (currentIndex == position) {
                        //播放视频
                        GifAssistPlayer.getInstance().getGroupValue().clear();
                        // The clip URL goes through the application's proxy before being wrapped
                        // as a DataSource.
                        String uri = KuPiApplication.getProxy(PhotoActivity.this).getProxyUrl(imageInfos.get(position).getMp4url());
                        DataSource dataSource = new DataSource(uri);
                        GifAssistPlayer.getInstance().play(flVideo, dataSource, "play_normal");
                        GifAssistPlayer.getInstance().getAssist().getRender().updateAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);

                        BaseInternalPlayer internalPlayer = GifAssistPlayer.getInstance().getAssist().getAVPlayer().getmInternalPlayer();
                        if (internalPlayer != null && internalPlayer instanceof IjkPlayer) {
                            if (((IjkPlayer) internalPlayer).getmMediaPlayer() != null) {
                                ((IjkPlayer) internalPlayer).getmMediaPlayer().setLooping(true);
                            }
                        }
                    }
                    // The thumbnail is shown in the page's thumbnail view and sized to screen
                    // width with the image's aspect ratio.
                    String thumbnail = imageInfos.get(position).getThumbnail();
                    RequestOptions requestOptions = new RequestOptions().
                            centerCrop();

                    Glide.with(PhotoActivity.this).
                            setDefaultRequestOptions(requestOptions).
                            asBitmap().
                            load(thumbnail).
                            into(photoViewThumbnail);
                    sizeToScreenWidth(photoViewThumbnail, imageInfos.get(position));
                    // Taps on vwOuter log a click and start the exit animation.
                    vwOuter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UmEventUtils.onEvent(PhotoActivity.this, "Blacklight_action", "action", "click");
                            if (feedBean != null) {
                                AppTrackUpload.uploadEvent(feedBean.getUuid(), Preferences.getUserId(), feedBean.getId(),
                                        "Blacklight_action", "action", String.valueOf(System.currentTimeMillis()),
                                        "click", "clk", feedBean.getAbtype());
                            }
                            animateExit();
                        }
                    });
                } else {
                    //普通图片显示
                    view = LayoutInflater.from(context).
                            inflate(R.layout.photo_view, container, false);
                    // The "photo" tag lets the dismiss handler check the spinner and zoom level.
                    view.setTag("photo");
                    final PhotoView photoView = view.findViewById(R.id.iv_photo_view);
                    final PhotoView photoViewThumbnail = view.findViewById(R.id.iv_photo_view_thumbnail);
                    final ProgressBar loadingView = view.findViewById(R.id.loading_view_loading);
                    //gif
                    if (!TextUtils.isEmpty(imageInfos.get(position).getUrl())
                            && (imageInfos.get(position).getUrl().endsWith(".GIF")
                            || imageInfos.get(position).getUrl().endsWith(".gif"))) {
                        // GIFs without a clip load straight into the zoomable view; the listener
                        // hides the spinner and the thumbnail once the first frame is ready.
                        Glide.with(PhotoActivity.this).
                                setDefaultRequestOptions(new RequestOptions().centerCrop()).
                                load(imageInfos.get(position).getUrl()).
                                listener(new RequestListener() {

                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e,
                                                                Object model,
                                                                Target target,
                                                                boolean isFirstResource) {
                                        // Returning false on failure lets Glide apply its own
                                        // error handling; the spinner stays visible.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Object resource,
                                                                   Object model,
                                                                   Target target,
                                                                   final com.bumptech.glide.load.DataSource dataSource,
                                                                   boolean isFirstResource) {
                                        // Returning false from the ready callback leaves it to
                                        // Glide to put the resource into photoView.
                                        return onImageReady((Drawable) resource, model, target, dataSource, isFirstResource);
                                    }

                                    public boolean onImageReady(Drawable resource,
                                                                Object model,
                                                                Target target,
                                                                com.bumptech.glide.load.DataSource dataSource,
                                                                boolean isFirstResource) {
                                        loadingView.setVisibility(View.GONE);
                                        photoViewThumbnail.setVisibility(View.GONE);
                                        return false;
                                    }
                                }).into(photoView);
                        // The thumbnail loads at the same time as the GIF and is covered up only
                        // once the GIF is ready.
                        String thumbnail = imageInfos.get(position).getThumbnail();
                        Glide.with(PhotoActivity.this).
                                setDefaultRequestOptions(new RequestOptions().centerCrop()).
                                asBitmap().
                                load(thumbnail).
                                into(photoViewThumbnail);
                        // Both layers get the same screen-width size so the thumbnail lines up
                        // with the GIF that replaces it.
                        sizeToScreenWidth(photoView, imageInfos.get(position));
                        sizeToScreenWidth(photoViewThumbnail, imageInfos.get(position));
                    } else {
                        // Still images load through a SimpleTarget that hides the spinner and sets
                        // the drawable; the thumbnail is loaded separately into its own view and
                        // stays visible in this branch.
                        Glide.with(PhotoActivity.this).
                                setDefaultRequestOptions(new RequestOptions().centerCrop()).
                                load(imageInfos.get(position).getUrl()).
                                into(new SimpleTarget() {

                                    @Override
                                    public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                                        showDrawable((Drawable) resource, transition);
                                    }

                                    private void showDrawable(@NonNull Drawable resource,
                                                              @Nullable Transition<? super Drawable> transition) {
                                        loadingView.setVisibility(View.GONE);
                                        if (resource != null) {
                                            photoView.setImageDrawable(resource);
                                        }
                                    }
                                });
                        Glide.with(PhotoActivity.this).
                                setDefaultRequestOptions(new RequestOptions().centerCrop()).
                                load(imageInfos.get(position).getThumbnail()).
                                into(new SimpleTarget() {
                                    @Override
                                    public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                                        showDrawable((Drawable) resource, transition);
                                    }

                                    private void showDrawable(@NonNull Drawable resource,
                                                              @Nullable Transition<? super Drawable> transition) {
                                        if (resource != null) {
                                            photoViewThumbnail.setImageDrawable(resource);
                                        }
                                    }
                                });
                    }

                    // A tap on the photo logs a click event and runs the shrink-and-exit
                    // animation.
                    photoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UmEventUtils.onEvent(PhotoActivity.this, "Blacklight_action", "action", "click");
                            if (feedBean != null) {
                                AppTrackUpload.uploadEvent(feedBean.getUuid(), Preferences.getUserId(), feedBean.getId(),
                                        "Blacklight_action", "action", String.valueOf(System.currentTimeMillis()),
                                        "click", "clk", feedBean.getAbtype());
                            }
                            animateExit();
                        }
                    });
                }
                // The pager uses the returned view both as the page's key object and as the view
                // checked in isViewFromObject.
                container.addView(view);
                return view;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's root view, the same object createPage returned.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list means single user-image mode, which has exactly one page.
            return imageInfos == null ? 1 : imageInfos.size();
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The key object is the page's view, so a view matches only itself.
            return view == object;
        }

        @Override
        public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
            // The pager calls this when the current page changes, keeping primaryView in step for
            // the drag and long-image handlers.
            primaryView = (View) object;
        }
    }

    /**
     * Sets a black background and fades the whole layout from 0 to 1 over 200 ms. Fill-after keeps
     * it opaque at the end.
     */
    public void fadeInBackground() {
        topLayout.setBackgroundColor(Color.BLACK);
        alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillAfter(true);
        topLayout.startAnimation(alphaAnimation);
    }

    /**
     * Fades the layout out over 180 ms, a little quicker than the 200 ms shrink, so the content is
     * fully faded before the activity finishes.
     */
    public void fadeOutBackground() {
        topLayout.setBackgroundColor(Color.BLACK);
        alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(180);
        alphaAnimation.setFillAfter(true);
        topLayout.startAnimation(alphaAnimation);
    }

    /**
     * Reverses animateEnter: over 200 ms topLayout shrinks from full screen to a centred 200 dp
     * box while fading out, then the activity finishes.
     */
    public void animateExit() {
        valueAnimator = ValueAnimator.ofFloat(0, 100);
        valueAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    private IntEvaluator evaluator = new IntEvaluator();

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Same 0–100 mapping as on entry with the ends swapped. Example with 200
                        // dp = 600 px and screenHeight 1920: at 0.25, height = 1920 + 0.25 × (600
                        // - 1920) = 1590 and topMargin = 0 + 0.25 × 660 = 165.
                        float fraction = (float) animation.getAnimatedValue() / 100;
                        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                        rlp.height =
                                evaluator.evaluate(
                                        fraction,
                                        screenHeight,
                                        ScreenUtils.dp2px(PhotoActivity.this, 200));
                        rlp.width =
                                evaluator.evaluate(
                                        fraction,
                                        ScreenUtils.getScreenWidth((PhotoActivity.this)),
                                        ScreenUtils.dp2px(PhotoActivity.this, 200));
                        rlp.topMargin =
                                evaluator.evaluate(
                                        fraction,
                                        0,
                                        (screenHeight - ScreenUtils.dp2px(PhotoActivity.this, 200)) / 2);
                        rlp.leftMargin =
                                evaluator.evaluate(
                                        fraction,
                                        0,
                                        (ScreenUtils.getScreenWidth((PhotoActivity.this)) - ScreenUtils.dp2px(PhotoActivity.this, 200)) / 2);
                        topLayout.setLayoutParams(rlp);
                    }
                });
        valueAnimator.setDuration(200);
        // The end listener is attached before start(), so finishing always follows the shrink.
        valueAnimator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finishActivity();
                    }
                });
        valueAnimator.start();
        fadeOutBackground();
    }

    /**
     * Finishes with transition animations set to zero, so no system animation plays on top of the
     * custom shrink.
     */
    public void finishActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back plays the shrink-and-fade exit instead of finishing at once; returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            animateExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the MobclickAgent page session for this activity; onPause ends it.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Callback attached only in shareToPlatform; it shows a toast for each outcome and, on
     * success, reports the share to the server.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ToastUtils.showToast(StringUtils.getString(R.string.share_success));

            //分享结束时调用该方法
            String userId = GlobalParams.deviceId;
            // The reported user id is the device id unless user info is stored, in which case the
            // stored user id is used.
            if (Preferences.getUserInfo() != null) {
                userId = Preferences.getUserId();
            }
            // The share count is sent in the background; both the response and any failure are
            // ignored.
            ServiceGenerator.getApiService().
                    shareAdd(feedBean == null ? "" : feedBean.getId(), userId, GlobalParams.deviceId).
                    enqueue(new Callback<Bean>() {
                        @Override
                        public void onResponse(Call<Bean> call, Response<Bean> response) {

                        }

                        @Override
                        public void onFailure(Call<Bean> call, Throwable t) {

                        }
                    });

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtils.showToast(StringUtils.getString(R.string.share_fail));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtils.showToast(StringUtils.getString(R.string.cancel_share));
        }
    };

    /**
     * Description:分享菜单点击事件
     */
    View.OnClickListener shareMenuListener = new View.OnClickListener() {

        // Maps each share-dialog item to a SHARE_MEDIA target for the image at currentIndex. The
        // dialog is dismissed after any click, including items with no share target.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_share_wechat:  //微信好友
                    shareToPlatform(SHARE_MEDIA.WEIXIN);
                    break;

                case R.id.rl_share_friend_circle:  //微信朋友圈
                    shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.rl_share_qq:     //QQ好友
                    shareToPlatform(SHARE_MEDIA.QQ);
                    break;
                case R.id.rl_share_qzone:  //QQ空间
                    shareToPlatform(SHARE_MEDIA.QZONE);
                    break;
                case R.id.rl_share_sina:   //新浪微博
                    shareToPlatform(SHARE_MEDIA.SINA);
                    break;
                default:
                    break;
            }
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
        }
    };

    //分享
    private void shareToPlatform(final SHARE_MEDIA type) {
        // Nothing happens with a null or empty list, an index past the end, a null image or an
        // empty URL.
        if (imageInfos != null && imageInfos.size() > 0 && currentIndex < imageInfos.size()) {
            FeedListBean.ImageInfo imageInfo = imageInfos.get(currentIndex);
            if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getUrl())) {
                // The share event is recorded before the share opens, whatever its outcome.
                ShareHelper.uploadShareEvent(type, feedBean, 2, this);
                UMImage image;
                // Same rule as shareEmoji: the watermark is shared only when it starts with
                // "http"; otherwise the plain URL is.
                if (TextUtils.isEmpty(imageInfo.getWatermark()) || !imageInfo.getWatermark().startsWith("http")) {
                    image = new UMImage(this, imageInfo.getUrl());
                } else {
                    image = new UMImage(this, imageInfo.getWatermark());
                }
                if (!TextUtils.isEmpty(imageInfo.getThumbnail())) {
                    image.setThumb(new UMImage(this, imageInfo.getThumbnail()));
                } else {
                    image.setThumb(new UMImage(this, R.mipmap.share_default_icon));
                }
                // Unlike the emoji share, this path attaches shareListener, so its outcome toasts
                // and share-count report apply here.
                new ShareAction(PhotoActivity.this).setPlatform(type).withMedia(image).setCallback(shareListener).share();
            }
        }
    }
}
