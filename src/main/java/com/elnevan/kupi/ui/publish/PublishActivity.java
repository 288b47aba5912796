/*
 * Composes a post with up to 300 characters of text, either up to nine pictures or one video, an
 * optional topic and an anonymity switch. Media arrive from picker results, from launch extras or
 * from a cached unsent post, and all of them pass through onMediaSelected, which fills
 * selectedPaths (shown in the grid) and selectedMedia (used for preview and reselection). The
 * presenter is created in onCreate and is assigned only through setPresenter, which onCreate
 * expects to have run before it calls loadTopic. Publishing stores a single item under
 * "publish_feed_list_cache", starts PublishService and finishes. The root layout slides up on
 * entry, and back navigation passes through confirmExit before it slides down.
 */
package com.elnevan.kupi.ui.publish;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.PublishPictureAdpter;
import com.elnevan.kupi.bean.PublishFeedBean;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.service.PublishService;
import com.elnevan.kupi.ui.base.BaseCommonTitleActivity;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.DialogManager;
import com.elnevan.kupi.utils.KeybordUtils;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.widget.DialogView;
import com.elnevan.kupi.widget.GridSpacingItemDecoration;
import com.elnevan.kupi.widget.SimpleTextWatcher;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * Acts as the click listener for its own views and as the view side of PublishContract, which the
 * presenter calls back through showTopic, showToast, showLoading and onPublishSuccess.
 */
public class PublishActivity extends BaseCommonTitleActivity implements View.OnClickListener, PublishContract.IPublishView {

    private TextView addTopicView, topicNameView, publishButton;
    private ImageView topicDeleteView, videoCommentIcon, pictureCommentIcon, anonymousTipView;
    private RelativeLayout topicLayout, guideLayout, rootLayout;
    private EditText contentEdit;
    private TextView guideText;
    private TextView countView;
    private ImageView guideImage;
    private Switch anonymousSwitch;
    private RecyclerView recyclerView;
    private PublishPictureAdpter pictureAdapter;
    /**
     * Current topic, or null when none is chosen; it is set from the launch extra, the cached
     * post, showTopic or a topic event, and it is cleared by the topic delete icon.
     */
    private TopicBean.TopicInfo topicInfo;
    private PublishContract.IPublishPresenter presenter;

    /**
     * Caps passed to both the adapter and the pickers: picture mode allows 9 items with an add
     * cell, video mode allows 1 item with no add cell.
     */
    private int maxPictureCount = 9, maxVideoCount = 1;
    // 0: all media, 1: images, 2: video
    private int pickerType;

    /**
     * Paths shown in the grid: one per picture, or a single video path. In picture mode the
     * indexes match selectedMedia, and the delete handler depends on that.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Picker entries for the current pictures, used for full-screen preview and to preselect items
     * in the picker; it is emptied when a video is chosen.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * videoPath is non-null only while a video is selected; publishFeed uses it to choose category
     * 1.
     */
    private String videoPath, videoUri;
    /**
     * Stays null until the switch's checked state changes; it then holds "1" or "0" and is copied
     * into the published item.
     */
    private String anonymousFlag;

    /**
     * Results with this code are read in onActivityResult for a "videoPath" extra.
     */
    private final int videoRequestCode = 111;
    private DialogView dialogView;
    /**
     * Measured once on the first layout pass and used as the distance for both slide animations.
     */
    private int rootHeight;
    /**
     * Runs hideGuideRunnable; onDestroy drops its pending callbacks and then nulls it.
     */
    private Handler handler = new Handler();
    /**
     * Read by the exit dialog's dismiss listener so that confirming the exit does not bring the
     * keyboard back.
     */
    private boolean skipKeyboardOnDismiss = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        // A zero transition suppresses the system animation, so only the root layout's own slide
        // is seen.
        overridePendingTransition(0, 0);
        initViews();
        initTextWatcher();
        initListeners();
        // Must run after initViews and initListeners, because onMediaSelected and showFailedPost
        // write to the adapter, the edit text and the switch.
        readIntentExtras();
        // Displays whatever topic the extras or the cached post supplied; a null topic shows the
        // add-topic prompt.
        updateTopicView(topicInfo);
        new PublishPresenter(this);

        // A topic is asked for only when none was passed in; the answer comes back through
        // showTopic.
        if (topicInfo == null) {
            presenter.loadTopic();
        }

        // The tip keeps showing on each launch until hideAnonymousTip has finished once and saved
        // this flag.
        if (!Preferences.getBoolean("is_showed_anonymous_tip", false)) {
            showAnonymousTip();
        }

        // The height is 0 before the first layout, so the slide-in waits for this callback.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootHeight = rootLayout.getHeight();
                slideRootIn(rootHeight);
                // Removing the listener keeps later relayouts, such as those caused by the
                // keyboard, from starting the slide again.
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending guide fade so it cannot run on views of a destroyed activity.
        handler.removeCallbacks(hideGuideRunnable);
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event != null && "TYPE_SELECT_TOPIC".equals(event.type)) {
            if (event.data != null && event.data instanceof TopicBean.TopicInfo) {
                topicInfo = (TopicBean.TopicInfo) event.data;
                updateTopicView(topicInfo);

                // Topics for which isDZJL is true are published on a different screen. This one
                // finishes right away and skips the tracking calls below.
                if (topicInfo != null && topicInfo.isDZJL()) {
                    PageJumpIn.jumpToDZJLPublish(this);
                    finish();
                    return;
                }

                UmEventUtils.onEvent(this, "post_edit", "action", "add_topic");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "post_edit", "action",
                        String.valueOf(System.currentTimeMillis()),
                        "add_topic",
                        "clk", "");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 选择视频，图片回调
                    List<LocalMedia> selectedList = PictureSelector.obtainMultipleResult(data);

                    onMediaSelected(selectedList);
                    break;

                case videoRequestCode:
                    String path = data.getStringExtra("videoPath");

                    // An empty extra keeps the previous videoPath, which then becomes the grid's
                    // only item.
                    if (!TextUtils.isEmpty(path)) {
                        videoPath = path;
                    }

                    selectedPaths.clear();
                    selectedPaths.add(videoPath);
                    pictureAdapter.setPictures(selectedPaths, maxVideoCount, false);

                    break;
            }

            // Runs after either branch, so the publish button reflects the new media.
            updatePublishButtonState();
        }
    }

    /**
     * Shared exit path for the back icon and the hardware back key. With no text and no media it
     * slides out at once; otherwise it asks for confirmation. Confirming slides out and sets
     * skipKeyboardOnDismiss. Any other button only dismisses, and the dismiss listener then
     * reopens the keyboard.
     */
    void confirmExit() {
        UmEventUtils.onEvent(this, "post_edit", "action", "back");
        AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "post_edit", "action",
                String.valueOf(System.currentTimeMillis()),
                "back",
                "clk", "");

        // getContent returns null for empty text, so isEmpty covers both cases.
        if (TextUtils.isEmpty(getContent()) && selectedPaths.size() <= 0) {
            UmEventUtils.onEvent(this, "post_edit", "action", "cancel");
            AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "post_edit", "action",
                    String.valueOf(System.currentTimeMillis()),
                    "cancel",
                    "clk", "");
            slideRootOut(rootHeight);
            return;
        }

        dialogView = DialogManager.showPublishBackDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogView.dismiss();

                if (view.getId() == R.id.tv_ok) {
                    UmEventUtils.onEvent(PublishActivity.this, "post_edit", "action", "cancel");
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "post_edit", "action",
                            String.valueOf(System.currentTimeMillis()),
                            "cancel",
                            "clk", "");

                    slideRootOut(rootHeight);
                    skipKeyboardOnDismiss = true;
                } else {
                    dialogView.dismiss();
                }
            }
        });

        dialogView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!skipKeyboardOnDismiss) {
                    KeybordUtils.showKeyboard(contentEdit, PublishActivity.this);
                }
            }
        });
    }

    /**
     * The extras are read in a fixed order: topic, pre-picked media, then the failed-post flag.
     * When the cache holds a post, that post replaces both the topic and the media read before it.
     */
    void readIntentExtras() {
        if (getIntent() != null) {
            topicInfo = (TopicBean.TopicInfo) getIntent().getSerializableExtra("TOPIC_INFO");
            if (getIntent().hasExtra("PUBLISH_PIC_VIDEO")) {
                List<LocalMedia> list = (List<LocalMedia>) getIntent().getSerializableExtra("PUBLISH_PIC_VIDEO");
                onMediaSelected(list);
            }
            if (getIntent().getBooleanExtra("PUBLISH_FAIL", false)) {
                showFailedPost();
            }
        }
    }

    /**
     * The post PublishService could not send, from its cache: its text, pictures or video, topic
     * and anonymity, so that publishing sends it again.
     */
    void showFailedPost() {
        PublishFeedBean cached = Preferences.getObject("publish_feed_list_cache", PublishFeedBean.class);
        // Nothing is restored when the cache is missing or holds no items.
        if (cached == null || cached.getList() == null || cached.getList().isEmpty()) {
            return;
        }
        // Only the first entry is read; publishFeed always leaves exactly one item in the list.
        PublishFeedBean.Publish failed = cached.getList().get(0);
        contentEdit.setText(failed.getContent());
        List<LocalMedia> media = new ArrayList<>();
        // Category 2 restores each stored image path as an entry with an image MIME type, and
        // category 1 restores one video entry. A text-only post (category 0) adds no media, so
        // onMediaSelected only refreshes the button.
        if (failed.getCategory() == 2) {
            for (String path : failed.getImgPaths()) {
                media.add(new LocalMedia(path, path, "image/jpeg"));
            }
        } else if (failed.getCategory() == 1) {
            media.add(new LocalMedia(failed.getVideoPath(), null, "video/mp4"));
        }
        onMediaSelected(media);
        topicInfo = failed.getTopic();
        // The switch's listener updates anonymousFlag whenever this call changes its checked
        // state.
        anonymousSwitch.setChecked("1".equals(failed.getIsAnonymous()));
    }

    /**
     * Fades the guide banner and its image out over 500 ms. It does nothing if the activity is
     * destroyed or the banner is already hidden, for example after the user tapped it or deleted
     * the topic.
     */
    Runnable hideGuideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!ActivityUtils.isActivityDestroyed(PublishActivity.this) && guideLayout != null && guideLayout.getVisibility() == View.VISIBLE) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(guideLayout, "alpha", 1, 0);
                animator.setDuration(500);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    // The banner's listener hides both views, so the image's own animator needs no
                    // listener.
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        guideLayout.setVisibility(View.GONE);
                        guideImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                animator.start();
                animator = ObjectAnimator.ofFloat(guideImage, "alpha", 1, 0);
                animator.setDuration(500);
                animator.start();
            }
        }
    };

    @Override
    public void showTopic(TopicBean.TopicInfo info) {
        if (info != null && !TextUtils.isEmpty(info.getId())) {
            guideLayout.setVisibility(View.VISIBLE);
            guideImage.setVisibility(View.VISIBLE);
            guideText.setText(info.getActinfo());
            topicInfo = info;
            updateTopicView(info);

            handler.postDelayed(hideGuideRunnable, 3000);
        }
    }

    @Override
    public void setPresenter(PublishContract.IPublishPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Single entry point for picked media. The type of the first item decides the mode for the
     * whole list. Pictures: the list becomes selectedMedia, and paths are rebuilt using the
     * original path for GIFs and the compressed path for everything else; for example, [a.gif,
     * b.jpg] gives [a.gif path, compressed b path]. Video: only the first item's path is kept and
     * selectedMedia is emptied. A null or empty list changes nothing except the button state.
     */
    void onMediaSelected(List<LocalMedia> selectedList) {
        if (selectedList != null && selectedList.size() > 0) {
            int type = PictureMimeType.isPictureType(selectedList.get(0).getPictureType());

            if (type == 1) {
                selectedMedia = selectedList;
                selectedPaths.clear();
                videoPath = null;

                for (int i = 0; i < selectedList.size(); i++) {
                    if (PictureMimeType.isImageGif(selectedList.get(i).getPath())) {
                        selectedPaths.add(selectedList.get(i).getPath());
                    } else {
                        selectedPaths.add(selectedList.get(i).getCompressPath());
                    }
                }

                // The third argument to setPictures is true here and false for video; elsewhere
                // the activity reads pictureAdapter.hideVideoIcon to tell pictures from a video.
                pictureAdapter.setPictures(selectedPaths, maxPictureCount, true);

            } else if (type == 2) {
                selectedMedia.clear();
                videoPath = selectedList.get(0).getPath();
                selectedPaths.clear();
                selectedPaths.add(videoPath);
                pictureAdapter.setPictures(selectedPaths, maxVideoCount, false);
            }
        }

        updatePublishButtonState();
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    void initViews() {
        addTopicView = findViewById(R.id.tv_add_topic);
        addTopicView.setOnClickListener(this);
        topicLayout = findViewById(R.id.rlTopic);
        topicNameView = findViewById(R.id.tvTopic);
        topicDeleteView = findViewById(R.id.imgTopicDelete);
        topicDeleteView.setOnClickListener(this);
        topicLayout.setOnClickListener(this);
        publishButton = findViewById(R.id.tv_publish);
        publishButton.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        contentEdit = findViewById(R.id.et_content);
        countView = findViewById(R.id.tv_num);
        recyclerView = findViewById(R.id.recyclerView);
        pictureAdapter = new PublishPictureAdpter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Zero spacing between the cells of the three-column grid.
        int spacingInPixels = ScreenUtils.dp2px(this, 0);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacingInPixels, false));
        recyclerView.setAdapter(pictureAdapter);
        // The grid starts empty in picture mode, with the nine-item cap and its add cell.
        pictureAdapter.setPictures(selectedPaths, maxPictureCount, true);
        // updateButtonStyle changes only colours, so a tap on publish still reaches publishFeed,
        // which runs its own emptiness check.
        updateButtonStyle(false);
        guideLayout = findViewById(R.id.rlGuide);
        guideText = findViewById(R.id.tvGuide);
        guideImage = findViewById(R.id.ivGuide);
        guideLayout.setVisibility(View.GONE);
        guideImage.setVisibility(View.GONE);
        guideLayout.setOnClickListener(this);
        videoCommentIcon = findViewById(R.id.ivCommentVideo);
        pictureCommentIcon = findViewById(R.id.ivCommentPicture);

        anonymousSwitch = findViewById(R.id.anonymous_switch);
        anonymousTipView = findViewById(R.id.iv_anonymous_publish_tip);
        rootLayout = findViewById(R.id.rl_root_layout);
    }

    /**
     * A null topic shows the add-topic prompt; otherwise the topic name is shown with its delete
     * icon.
     */
    void updateTopicView(TopicBean.TopicInfo info) {
        if (info != null) {
            addTopicView.setVisibility(View.GONE);
            topicLayout.setVisibility(View.VISIBLE);
            topicNameView.setText(info.getName());
            topicDeleteView.setVisibility(View.VISIBLE);
        } else {
            addTopicView.setVisibility(View.VISIBLE);
            topicLayout.setVisibility(View.GONE);
        }
    }

    void initListeners() {
        pictureAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // R.id.img opens the picker, a preview or playback; R.id.img_delete removes one
                // item.
                int id = view.getId();

                if (id == R.id.img) {
                    hideKeyboard();

                    // When the add cell is shown it is the last item; with 2 pictures the data
                    // size is 3 and the add cell is at position 2.
                    if (pictureAdapter.showAddButton && pictureAdapter.getData().size() - 1 == position) {
                        UmEventUtils.onEvent(PublishActivity.this, "post_edit", "action", "plus");
                        AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "post_edit", "action",
                                String.valueOf(System.currentTimeMillis()),
                                "plus",
                                "clk", "");
                        pickerType = 0;

                        // Runtime permissions exist from API 23. On older versions they are
                        // granted at install time, so the picker opens directly.
                        if (Build.VERSION.SDK_INT >= 23) {
                            PermissionGen.with(PublishActivity.this)
                                    .addRequestCode(105)
                                    .permissions(
                                            Manifest.permission.RECORD_AUDIO,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.CAMERA
                                    )
                                    .request();
                        } else {
                            openGalleryPicker();
                        }
                    } else {
                        // Picture mode opens a full-screen preview at the tapped index in
                        // selectedMedia; video mode plays videoPath.
                        if (pictureAdapter.hideVideoIcon) {
                            // 点开放大图预览
                            PictureSelector.create(PublishActivity.this)
                                    .themeStyle(R.style.picture_white_style)
                                    .openExternalPreview(position, selectedMedia);
                        } else {
                            // 播放视频
                            PictureSelector.create(PublishActivity.this).externalPictureVideo(videoPath);
                        }
                    }

                } else if (id == R.id.img_delete) {
                    UmEventUtils.onEvent(PublishActivity.this, "post_edit", "action", "delete");
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "post_edit", "action",
                            String.valueOf(System.currentTimeMillis()),
                            "delete",
                            "clk", "");
                    if (pictureAdapter.hideVideoIcon) {
                        // These guards return before selectedPaths is touched, so the two lists
                        // never get out of step.
                        if (selectedMedia == null || selectedMedia.size() == 0) {
                            return;
                        }

                        if (position > selectedMedia.size() - 1) {
                            return;
                        }

                        selectedMedia.remove(position);
                    } else {
                        videoPath = null;
                        videoUri = null;
                    }

                    // After the removal the grid is shown in picture mode with the nine-item cap.
                    // Deleting the video therefore returns an empty grid with its add cell.
                    // Deleting position 1 of 3 pictures leaves both lists with 2 items.
                    selectedPaths.remove(position);
                    pictureAdapter.setPictures(selectedPaths, maxPictureCount, true);
                    updatePublishButtonState();
                }
            }
        });

        videoCommentIcon.setOnClickListener(this);
        pictureCommentIcon.setOnClickListener(this);

        anonymousSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                anonymousFlag = b ? "1" : "0";
            }
        });
    }

    /**
     * Enforces the 300-character limit, blocks consecutive trailing newlines and allows at most 19
     * newlines. Each correction calls setText, which runs this watcher again, and it moves the
     * cursor to the end.
     */
    void initTextWatcher() {
        contentEdit.addTextChangedListener(new SimpleTextWatcher() {

            private CharSequence previousText;
            private int selectionStart, selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = contentEdit.getSelectionStart();
                selectionEnd = contentEdit.getSelectionEnd();

                // Over 300 characters, the characters over the limit are removed from just before
                // the cursor. setText then re-enters this watcher, and the shortened text reaches
                // the counter branch.
                if (previousText.length() > 300) {
                    // Example: pasting 10 characters at position 50 makes 310 characters with the
                    // cursor at 60, so delete(50, 60) removes exactly the pasted text. Typing the
                    // 301st character at the end removes the range 300–301.
                    s.delete(selectionStart - (s.length() - 300), selectionEnd);
                    contentEdit.setText(s);
                    contentEdit.setSelection(s.length());
                    ToastUtils.showToast("只能输入300个字");
                } else if (selectionStart > 0 && (previousText.toString().endsWith("\n\n") ||
                        StringUtils.countOccurrences(previousText.toString(), "\n") > 19)) {
                    // Removes the character before the cursor. For example, pressing Enter on
                    // "a\n" gives "a\n\n", which is cut back to "a\n". The newline check uses ">
                    // 19", so a 20th newline is removed the same way.
                    s.delete(selectionStart - 1, selectionEnd);
                    contentEdit.setText(s);
                    contentEdit.setSelection(s.length());
                } else {
                    // Shows the characters left; 280 characters display "20".
                    countView.setText("" + (300 - previousText.length()));
                }

                updatePublishButtonState();
            }
        });
    }

    /**
     * Mixed picker for images and videos, opened from the add cell. It compresses images, allows
     * the camera and GIFs, preselects the current pictures, caps the selection at 9 and accepts
     * videos of 1 to 300 seconds.
     */
    void openGalleryPicker() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAll())
                .theme(R.style.picture_white_style)
                .compress(true)
                .isCamera(true)
                .isGif(true)
                .selectionMedia(selectedMedia)
                .maxSelectNum(maxPictureCount)
                .videoMaxSecond(300)
                .videoMinSecond(1)
                .isSelectNodata(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Image-only variant, opened from the picture icon once permissions are granted.
     */
    void openImagePicker() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style)
                .compress(true)
                .isCamera(true)
                .isGif(true)
                .selectionMedia(selectedMedia)
                .maxSelectNum(maxPictureCount)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Single-video picker with the same 1 to 300 second length limits as the mixed picker.
     */
    void openVideoPicker() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .theme(R.style.picture_white_style)
                .maxSelectNum(maxVideoCount)
                .isCamera(true)
                .videoMaxSecond(300)
                .videoMinSecond(1)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showToast(message);
    }

    @Override
    public void onClick(View view) {
        DialogView dialog;
        DialogInterface.OnDismissListener dismissListener;

        switch (view.getId()) {
            case R.id.rlGuide:
                guideLayout.setVisibility(View.GONE);
                guideImage.setVisibility(View.GONE);
                return;

            case R.id.rlTopic:
            case R.id.tv_add_topic:
                PageJumpIn.jumpToSelectTopic(this);
                return;

            // Removing the topic also hides the guide banner, since its text belongs to the
            // removed topic.
            case R.id.imgTopicDelete:
                topicInfo = null;
                topicNameView.setText("添加话题");
                topicDeleteView.setVisibility(View.GONE);
                updateTopicView(null);
                guideLayout.setVisibility(View.GONE);
                guideImage.setVisibility(View.GONE);
                UmEventUtils.onEvent(PublishActivity.this, "post_edit", "action", "delete_topic");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "post_edit", "action",
                        String.valueOf(System.currentTimeMillis()),
                        "delete_topic",
                        "clk", "");
                return;

            case R.id.tv_publish:
                UmEventUtils.onEvent(this, "post_edit", "action", "publish");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "post_edit", "action",
                        String.valueOf(System.currentTimeMillis()),
                        "publish",
                        "clk", "");
                // Without a stored user the login screen opens, and nothing is cached or sent.
                if (Preferences.getUserInfo() != null) {
                    publishFeed();
                } else {
                    PageJumpIn.jumpToLogin(this);
                }
                return;

            case R.id.iv_back:
                hideKeyboard();
                confirmExit();
                return;

            case R.id.ivCommentPicture:
                pickerType = 1;
                hideKeyboard();

                // 已选视频
                if (!pictureAdapter.hideVideoIcon && selectedPaths.size() > 0) {
                    dialog = DialogManager.showCommonDialog(
                            PublishActivity.this,
                            "选择图片将会丢弃视频内容", "",
                            "取消", "依然选择", true, true, null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestImagePermission();
                                }
                            });

                    dismissListener = new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            KeybordUtils.showKeyboard(contentEdit, PublishActivity.this);
                        }
                    };
                } else {
                    requestImagePermission();
                    return;
                }
                break;

            case R.id.ivCommentVideo:
                pickerType = 2;
                hideKeyboard();

                // 已选图片
                if (pictureAdapter.hideVideoIcon && selectedPaths.size() > 0) {
                    dialog = DialogManager.showCommonDialog(
                            PublishActivity.this,
                            "选择视频将会丢弃图片内容", "",
                            "取消", "依然选择", true, true, null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestVideoPermission();
                                }
                            });

                    dismissListener = new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            KeybordUtils.showKeyboard(contentEdit, PublishActivity.this);
                        }
                    };
                } else {
                    requestVideoPermission();
                    return;
                }
                break;

            default:
                return;
        }

        // Only the two dialog branches reach this line, because every other case returns, so
        // dialog and dismissListener are always assigned here.
        dialog.setOnDismissListener(dismissListener);
    }

    void hideKeyboard() {
        KeybordUtils.hideKeyboard(contentEdit, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed, so the activity never closes without confirmExit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionGen dispatches the result by request code to the methods annotated for 105.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 105)
    public void permissionSuccess() {
        if (pickerType == 0) {
            openGalleryPicker();
        } else if (pickerType == 1) {
            openImagePicker();
        } else if (pickerType == 2) {
            openVideoPicker();
        }
    }

    @PermissionFail(requestCode = 105)
    public void permissionFailure() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permission_hint));
        builder.setMessage(getString(R.string.publish_permission_hint));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PageJumpIn.jumpToAppSettings(PublishActivity.this);
            }
        });
        builder.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a picker or from the topic screen.
        KeybordUtils.showKeyboard(contentEdit, this);
    }

    private void requestImagePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionGen.with(PublishActivity.this)
                    .addRequestCode(105)
                    .permissions(
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    )
                    .request();
        } else {
            openImagePicker();
        }
    }

    private void requestVideoPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionGen.with(PublishActivity.this)
                    .addRequestCode(105)
                    .permissions(
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    )
                    .request();
        } else {
            openVideoPicker();
        }
    }

    /**
     * With no network it shows a toast and stores nothing. Category 2 (pictures) takes priority
     * over category 1 (video); category 0 is text only. With no media and no text it shows a toast
     * and returns. The item is cached and PublishService is started. The same cache entry is what
     * showFailedPost restores.
     */
    private void publishFeed() {
        if (!NetworkUtils.isNetworkAvailable(PublishActivity.this)) {
            ToastUtils.showToast("网络不可用，请检查网络");
            return;
        }

        PublishFeedBean.Publish item = new PublishFeedBean.Publish();
        int category = 0;

        // getSelectedImagePaths is empty outside picture mode, so a video path is never sent as an
        // image.
        if (getSelectedImagePaths().size() > 0) {
            category = 2;
            item.setImgPaths(getSelectedImagePaths());
        } else if (!TextUtils.isEmpty(getVideoPath())) {
            category = 1;
            item.setVideoPath(videoPath);
        } else if (TextUtils.isEmpty(getContent())) {
            ToastUtils.showToast("请添加内容");
            return;
        }

        if (topicInfo != null) {
            item.setTopicId("" + topicInfo.getId());
            item.setTopic(topicInfo);
        }
        item.setContent(getContent());
        item.setCategory(category);
        item.setUserid(Preferences.getUserId());
        item.setCreateTime("" + System.currentTimeMillis());
        item.setIsAnonymous(anonymousFlag);

        PublishFeedBean publishFeedBean = Preferences.getObject("publish_feed_list_cache", PublishFeedBean.class);

        if (publishFeedBean == null) {
            publishFeedBean = new PublishFeedBean();
        }

        if (publishFeedBean.getList() == null) {
            publishFeedBean.setList(new ArrayList<PublishFeedBean.Publish>());
        }

        // Clearing before adding leaves only this post in the cache and replaces any earlier
        // unsent one.
        publishFeedBean.getList().clear();
        publishFeedBean.getList().add(0, item);
        Preferences.putObject("publish_feed_list_cache", publishFeedBean);

        ToastUtils.showToast("正在发帖中");
        startService(new Intent(PublishActivity.this, PublishService.class));

        hideKeyboard();
        finish();
    }

    @Override
    public String getContent() {
        // Returns null rather than "" for empty text, which is why callers test it with
        // TextUtils.isEmpty.
        return TextUtils.isEmpty(contentEdit.getText().toString()) ? null : contentEdit.getText().toString();
    }

    public List<String> getSelectedImagePaths() {
        // In picture mode this returns the live selectedPaths list, not a copy; otherwise it
        // returns a new empty list.
        return pictureAdapter.hideVideoIcon ? selectedPaths : new ArrayList<String>();
    }

    public String getVideoPath() {
        return videoPath;
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void onPublishSuccess() {
        ToastUtils.showToast(getString(R.string.publish_success));
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    private void updatePublishButtonState() {
        // The button looks enabled when there is any text or any media.
        updateButtonStyle(!TextUtils.isEmpty(contentEdit.getText().toString()) || selectedPaths.size() != 0);
    }

    private void updateButtonStyle(boolean enable) {
        if (enable) {
            publishButton.setTextColor(ContextCompat.getColor(this, R.color.color_242424));
            publishButton.setBackgroundResource(R.drawable.publish_right_bg);
        } else {
            publishButton.setTextColor(ContextCompat.getColor(this, R.color.color_9c9c9c));
            publishButton.setBackgroundResource(R.drawable.publish_right_bg_no_selected);

        }
    }

    /**
     * Makes the tip bob 10 dp up and back every 450 ms with no repeat limit, then starts the fade
     * after 3 s. The delay uses its own Handler, so onDestroy does not cancel it; the runnable
     * checks for destruction itself.
     */
    private void showAnonymousTip() {
        anonymousTipView.setVisibility(View.VISIBLE);
        anonymousTipView.setAlpha(1f);
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f,
                0.0f, 0.0f, (float) -ScreenUtils.dp2px(this, 10));
        translateAnimation.setDuration(450L);
        // A repeat count of -1 equals Animation.INFINITE, so only clearAnimation stops the
        // bobbing.
        translateAnimation.setRepeatCount(-1);
        translateAnimation.setRepeatMode(Animation.REVERSE);

        anonymousTipView.startAnimation(translateAnimation);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ActivityUtils.isActivityDestroyed(PublishActivity.this)) {
                    hideAnonymousTip();
                }
            }
        }, 3000L);
    }

    /**
     * Fades the tip over 400 ms. The preference flag is saved only at the end of the fade on a
     * live activity, so an interrupted fade shows the tip again next time.
     */
    private void hideAnonymousTip() {
        anonymousTipView.animate()
                .alpha(0.0f)
                .setDuration(400L)
                .setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator paramAnonymousAnimator) {
                        if (!ActivityUtils.isActivityDestroyed(PublishActivity.this)) {
                            Preferences.putBoolean("is_showed_anonymous_tip", true);
                            anonymousTipView.clearAnimation();
                            anonymousTipView.setVisibility(View.GONE);
                        }
                    }
                })
                .start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the endless bobbing while the screen is not visible.
        anonymousTipView.clearAnimation();
    }

    /**
     * Moves the root layout up from one full height below to its resting place in 240 ms, then
     * paints the decor view white.
     */
    private void slideRootIn(int height) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootLayout, "translationY", height, 0).setDuration(240);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!ActivityUtils.isActivityDestroyed(PublishActivity.this)) {
                    getWindow().getDecorView().setBackgroundColor(Color.WHITE);
                }
            }
        });
        animator.start();
    }

    /**
     * Clears the decor background before the root layout slides down by its height, then finishes
     * the activity when the slide ends.
     */
    private void slideRootOut(int height) {
        if (!ActivityUtils.isActivityDestroyed(PublishActivity.this)) {
            getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootLayout, "translationY", 0, height).setDuration(240);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }
        });

        animator.start();
    }
}
