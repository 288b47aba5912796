/*
 * Shows one comment thread of a feed: the root comment at list position 0, followed by its
 * replies, loaded by a CommentPresenter from the feed id and root comment id in the launching
 * intent. onCreate reads the intent, builds the views and listeners, then asks the presenter to
 * load, and onCommentDetailLoaded fills the list and the bottom praise bar. Taps on rows or on the
 * input bar set replyComment, where null means replying to the root, and open one shared
 * InputDialog. Media picked with PictureSelector comes back through onActivityResult into
 * imgPaths, selectedMedia and isImage, and sendComment hands text and media to
 * CommentPublishService. A matching success event from the event bus triggers a reload of the
 * thread.
 */
package com.elnevan.kupi.ui.comment;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.CommentDetailAdpter;
import com.elnevan.kupi.bean.CommentBean;
import com.elnevan.kupi.bean.CommentDetailBean;
import com.elnevan.kupi.bean.CommentPublishBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.eventbus.FeedCommentEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.service.CommentPublishService;
import com.elnevan.kupi.ui.base.BasePresenter;
import com.elnevan.kupi.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.DialogManager;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.LoginUtils;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.NumberUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.StatusBarUtil;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.widget.CommentOprPopWindow;
import com.elnevan.kupi.widget.InputDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * 评论详情页面
 */
public class CommentDetailActivity extends BaseTitleFullScreenActivity
        implements View.OnClickListener, CommentContract.ICommentView {
    /**
     * Paths attached to the next comment: image paths (original path for GIFs, compressed path
     * otherwise), or exactly one video path when isImage is false; emptied after each send.
     */
    private List<String> imgPaths = new ArrayList<>();
    /**
     * Media items last returned by the picker, passed back to the picker as its preselection and
     * to the input dialog so earlier choices stay visible.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Picker limits: up to 9 images, or 1 video, per comment.
     */
    private int maxImageCount = 9;
    private int maxVideoCount = 1;
    /**
     * Tells whether imgPaths holds images or a single video; it decides how sendComment fills the
     * publish bean and which setter showInputDialog calls on the dialog.
     */
    private boolean isImage = true;

    /**
     * Long-press menu, built on the first long press and reused afterwards; it is dismissed on any
     * scroll of the list.
     */
    private CommentOprPopWindow commentOprPopWindow;
    //当前长按消息的位置
    private int selectedPosition;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView tvCommentHint;
    /**
     * Bottom bar praise icon and count, kept in step with rootComment by the bar's own click
     * handler, by row praise callbacks on the root and by each load.
     */
    public ImageView ivPraise;
    public TextView tvPraiseCount;
    /**
     * Frame animation view shown in place of ivPraise only while a like from the bottom bar plays.
     */
    private ImageView ivPraiseAnim;
    private List<CommentBean> commentList = new ArrayList<>();
    private CommentDetailAdpter adapter;
    private InputDialog inputDialog;
    /**
     * Path of the picked video, kept apart from imgPaths so the input dialog can preview it.
     */
    private String videoPath;
    /**
     * Both ids come from the intent extras and are passed to every presenter call; feedCommentId
     * is also the root id of every reply published here.
     */
    private String feedId;
    private String feedCommentId;
    /**
     * Target of the next reply; null means the reply goes to the root comment.
     */
    private CommentBean replyComment;
    /**
     * Root comment from the latest load; null until onCommentDetailLoaded accepts one, and
     * sendComment refuses to send a root reply before then.
     */
    private CommentBean rootComment;

    /**
     * Finds the views and attaches an empty adapter; the list is only filled when the presenter
     * delivers data.
     */
    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        View view = findViewById(R.id.status_bar);

        tvCommentHint = (TextView) findViewById(R.id.tvCommentHint);
        tvCommentHint.setText(StringUtils.getString(R.string.comment_reply));

        // Below API 21 the status bar placeholder keeps its layout height.
        if (Build.VERSION.SDK_INT >= 21) {
            view.getLayoutParams().height = StatusBarUtil.getStatusBarHeight(this);
        }

        // The collection and share buttons of the bottom bar are hidden, leaving only praise
        // there.
        findViewById(R.id.iv_collection).setVisibility(View.GONE);
        findViewById(R.id.rl_share).setVisibility(View.GONE);
        ivPraise = (ImageView) findViewById(R.id.iv_b_praise_icon);
        tvPraiseCount = (TextView) findViewById(R.id.tv_b_praise_count);
        ivPraiseAnim = (ImageView) findViewById(R.id.iv_b_praise_icon_anim);

        adapter = new CommentDetailAdpter();

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Registers click handlers on the header and bottom bar and on the adapter rows; must run
     * after initView because it uses adapter and recyclerView.
     */
    private void initListener(){
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_feed).setOnClickListener(this);
        findViewById(R.id.ll_comment_input).setOnClickListener(this);
        findViewById(R.id.rlPraise).setOnClickListener(this);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Position 0 always holds the root comment (onCommentDetailLoaded adds it first),
                // so tapping it sets replyComment to null, which sendComment turns into a reply to
                // the root.
                replyComment = (position == 0) ? null : (CommentBean) adapter.getData().get(position);
                showInputDialog();
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the row from the activity's adapter field rather than from the callback
                // parameter.
                CommentBean commentBean =(CommentBean) CommentDetailActivity.this.adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.tv_name: //前往头像
                    case R.id.img_head:
                        // Anonymous comments (isAnonymous equal to 1) only show a toast and never
                        // open a profile.
                        if(1==commentBean.getIsAnonymous()){
                            //匿名用户无法前往头像主页
                            ToastUtils.showToast(R.string.no_jump_personal_center_tip);
                            return;
                        }
                        // A row without a user id does nothing; otherwise a UserInfo is built from
                        // the row's avatar, id and nickname, two tracking events are sent, and the
                        // profile opens.
                        if(!TextUtils.isEmpty(commentBean.getUserid())){
                            UserInfo userInfo = new UserInfo();
                            userInfo.setAvatar(commentBean.getUserAvatar());
                            userInfo.setId(commentBean.getUserid());
                            userInfo.setNickname(commentBean.getUserNickname());
                            UmEventUtils.onEvent(CommentDetailActivity.this, "other_profile", "enter", "detail_comment");
                            //埋点上报
                            AppTrackUpload.uploadEvent("", Preferences.getUserId(),
                                    feedId, "other_profile", "enter",
                                    String.valueOf(System.currentTimeMillis()),"detail_comment","clk","");

                            PageJumpIn.jumpToPersonalCenter(CommentDetailActivity.this, userInfo);
                        }
                        break;
                    case R.id.content_cover: //回复消息
                    case R.id.tv_content:
                        // Same rule as a row tap: the root row clears replyComment, any other row
                        // becomes the reply target.
                        replyComment = position == 0 ? null : (CommentBean) adapter.getData().get(position);
                        showInputDialog();
                        break;
                    default:
                        break;
                }
            }
        });

        // Any scroll dismisses the long-press menu so it does not stay over a row that has moved.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(commentOprPopWindow != null) {
                    commentOprPopWindow.dismiss();
                }
            }
        });

        adapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                selectedPosition = position;
                // Only the content views open the menu; other child views fall through and return
                // false, leaving the long press unconsumed.
                final CommentBean commentBean = (CommentBean) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.content_cover:
                    case R.id.tv_content:
                        if(commentBean == null) return false;
                        // The callbacks below read feedId and selectedPosition when they fire, so
                        // one popup instance serves every row.
                        if(commentOprPopWindow == null) {
                            commentOprPopWindow = new CommentOprPopWindow(CommentDetailActivity.this);
                            commentOprPopWindow.setOnCommentOprCallback(new CommentOprPopWindow.OnCommentOprCallback() {
                                @Override
                                public void onCopy(String content) {
                                    ToastUtils.showToast("复制成功");
                                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboardManager.setText(content);
                                }
                                @Override
                                public void onReport(String messageId) {
                                    ((CommentPresenter) presenter).reportComment(feedId, messageId);
                                }
                                @Override
                                public void onDelete(final String messageId) {
                                    // The root comment (position 0) cannot be deleted from this
                                    // screen; the menu callback returns without asking.
                                    if (selectedPosition == 0) {
                                        return;
                                    }
                                    // The negative button does nothing; on confirm the delete
                                    // request goes to the presenter and the row is removed from
                                    // the adapter at once, without waiting for a server result.
                                    DialogManager.showCommonDialog(CommentDetailActivity.this, "确定要删除该条评论吗？", " ",
                                            "取消", "删除", true, true, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    ((CommentPresenter) presenter).deleteComment(feedId, messageId);
                                                    adapter.remove(selectedPosition);
                                                }
                                            });
                                }
                            });
                        }

                        // Picks the menu variant from ownership and content: own comment with text
                        // gives 0 on the root and 2 on a reply, own comment without text gives -1,
                        // another user's comment gives 1 with text and 3 without. Example: a long
                        // press on your own text reply at position 3 gives 2.
                        int type;
                        if (commentBean.getUserid().equals(Preferences.getUserId())) {
                            if (TextUtils.isEmpty(commentBean.getContent())) {
                                type = -1;
                            } else {
                                if (position == 0) {
                                    type = 0;
                                } else {
                                    type = 2;
                                }
                            }
                        } else {
                            if (TextUtils.isEmpty(commentBean.getContent())) {
                                type = 3;
                            } else {
                                type = 1;
                            }
                        }
                        // The id is passed as a string and later comes back to onReport or
                        // onDelete as messageId.
                        commentOprPopWindow.setCommentInfo(type, String.valueOf(commentBean.getId()), commentBean.getContent());
                        commentOprPopWindow.showAsDropDown(view);
                        // Returning true consumes the long press so no click follows it.
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        // Praise callbacks from the rows, registered through the adapter's own listener type; each
        // sends tracking events and then the presenter request.
        adapter.setOnItemClickListener(new CommentDetailAdpter.OnItemClickListener() {
            @Override
            public void onPraise(CommentBean commentBean) {
                UmEventUtils.onEvent(CommentDetailActivity.this, "digg_comment", "page", "comment_detail");
                //点赞逻辑
                if(commentBean != null) {
                    //埋点上报
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(),
                            commentBean.getId()+"", "digg_comment", "page",
                            String.valueOf(System.currentTimeMillis()),"comment_detail","clk","");

                    // Rows are matched to the root by id; when they match, the bottom bar is
                    // redrawn from rootComment's stored count and set to the liked look, without
                    // changing the count here.
                    if(rootComment != null && rootComment.getId() == commentBean.getId()) {
                        tvPraiseCount.setText(NumberUtils.formatCount(String.valueOf(rootComment.getLikecount())));
                        tvPraiseCount.setTextColor(getResources().getColor(R.color.color_F25168));
                        ivPraise.setImageResource(R.mipmap.b_praise_pressed_icon);

                        // Hides the animation view in case an earlier bottom bar like left it
                        // showing.
                        ivPraise.setVisibility(View.VISIBLE);
                        ivPraiseAnim.setVisibility(View.INVISIBLE);
                    }
                    ((CommentPresenter) presenter).praiseComment(feedId,commentBean.getId() + "");


                }
            }

            @Override
            public void onCancelPraise(CommentBean commentBean) {
                UmEventUtils.onEvent(CommentDetailActivity.this, "digg_comment", "page", "comment_detail");
                //取消点赞逻辑
                if(commentBean != null) {
                    //埋点上报
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(),
                            commentBean.getId()+"", "digg_comment", "page",
                            String.valueOf(System.currentTimeMillis()),"comment_detail","clk","");

                    // Same root check as for praise, but switches the bar to the unliked color and
                    // icon.
                    if(rootComment != null && rootComment.getId() == commentBean.getId()) {
                        tvPraiseCount.setText(NumberUtils.formatCount(String.valueOf(rootComment.getLikecount())));
                        tvPraiseCount.setTextColor(getResources().getColor(R.color.color_333333));
                        ivPraise.setImageResource(R.mipmap.b_praise_normal_icon);

                        ivPraise.setVisibility(View.VISIBLE);
                        ivPraiseAnim.setVisibility(View.INVISIBLE);
                    }
                    ((CommentPresenter) presenter).cancelPraiseComment(feedId,commentBean.getId() + "");


                }
            }
        });
    }



    /**
     * 设置对话框关闭监听
     * @param dialog
     */
    private void setDismissListener(Dialog dialog) {
        // Attaches a dismiss listener with an empty body, so closing the dialog clears nothing;
        // typed text and picked media stay in the dialog and in the fields.
        if (dialog == null) {
            return;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }
    /**
     * Sends nothing when there is neither text nor media, or when neither a reply target nor a
     * loaded root exists; the second check guarantees rootComment is non-null when its depth is
     * read below.
     */
    private void sendComment(String content) {
        if (TextUtils.isEmpty(content) && imgPaths.size() == 0) {
            return;
        }
        // The root comment's depth is needed when replying to it, so nothing is sent before it
        // has loaded.
        if (replyComment == null && rootComment == null) {
            return;
        }
        String message = "";

        // The publishing flag lives on the service as a static field; while it is set, nothing is
        // sent and the input stays as it is, so the user can try again.
        if (CommentPublishService.publishing) {
            message = "评论正在发布中，稍后重试";
        } else {
            message = "正在发布中";
            // A failure left from the previous publish is cleared, and an event is posted so
            // pending failed items are removed before a new publish starts.
            if (CommentPublishService.publishFailed) {
                CommentPublishService.publishFailed = false;
                //通知，清除所有的发布失败的消息
                BaseEvent baseEvent = EventFactory.createEvent();
                baseEvent.type = "TYPE_COMMENT_FAIL_CANCEL";
                EventBusUtils.post(baseEvent);
            }
            CommentPublishBean publishBean = new CommentPublishBean();
            publishBean.setContent(content);
            if (imgPaths.size() > 0) {
                // For a video, imgPaths holds one entry, the video path that onActivityResult put
                // there.
                if (isImage) {
                    publishBean.setImgPaths(imgPaths);
                } else {
                    publishBean.setVideoPath(imgPaths.get(0));
                }
            }

            publishBean.setFeedId(feedId);
            publishBean.setTarget("2");
            publishBean.setUserId(Preferences.getUserId());
            publishBean.setRootCommentId(feedCommentId);
            // Example: root "12" with a reply to comment 57 gives rootCommentId "12" and commentId
            // "57" with comment 57's depth; a reply to the root gives commentId "12" with the
            // root's depth.
            publishBean.setCommentId(replyComment != null ? String.valueOf(replyComment.getId()) : String.valueOf(feedCommentId));
            publishBean.setTargetCommentDepth(replyComment != null ? replyComment.getDepth() : rootComment.getDepth());

            // The bean goes to CommentPublishService as an intent extra; the result comes back
            // later as an event handled in handleEvent.
            Intent intent = new Intent(CommentDetailActivity.this, CommentPublishService.class);
            intent.putExtra("PUBLISH_COMMENT_BEAN", publishBean);
            startService(intent);
            // Media state is reset after the service starts so the next comment begins empty; the
            // dialog is cleared and closed as well.
            imgPaths.clear();
            selectedMedia.clear();

            if (inputDialog != null) {
                inputDialog.clearInput();
                inputDialog.dismiss();
            }
        }
        // Shown in both branches: a retry message when a publish is running, otherwise a message
        // that publishing has started.
        ToastUtils.showToast(message);
    }
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }
    /**
     * 打开图片选择器
     */
    public void openImagePicker() {
        // Compression is on, so onActivityResult reads the compressed path for non-GIF images; the
        // camera and GIFs are allowed, earlier picks are preselected and at most maxImageCount
        // items can be chosen.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style)
                .compress(true)
                .isCamera(true)
                .isGif(true)
                .selectionMedia(selectedMedia)
                .maxSelectNum(maxImageCount)
                .isSelectNodata(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 打开视频选择器
     */
    public void openVideoPicker() {
        // Video picks are limited to one clip of 1 to 300 seconds and use the same request code as
        // images; onActivityResult tells them apart by mime type.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .theme(R.style.picture_white_style)
                .maxSelectNum(maxVideoCount)
                .isCamera(true)
                .videoMaxSecond(300)
                .videoMinSecond(1)
                .isSelectNodata(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 申请选择视频所需的权限
     */
    public void requestVideoPermission() {
        // Request code 201 routes the result to the methods annotated for 201 below (video); 202
        // is used for images.
        PermissionGen.with(CommentDetailActivity.this).addRequestCode(201)
                .permissions("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.CAMERA"
                ).request();
    }

    /**
     * 申请选择图片所需的权限
     */
    public void requestImagePermission() {
        PermissionGen.with(CommentDetailActivity.this).addRequestCode(202)
                .permissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"
                        ).request();
    }
    /**
     * Requires a logged-in user, otherwise opens login; the dialog is built once, while the
     * activity is alive, and reused on later calls.
     */
    void showInputDialog() {
        if (Preferences.getUserInfo() == null) {
            PageJumpIn.jumpToLogin(this);
            return;
        }
        if (inputDialog == null && !ActivityUtils.isActivityDestroyed(this)) {
            inputDialog = new InputDialog(this);
            setDismissListener(inputDialog);
            inputDialog.setInputCallback(new InputDialog.InputCallback() {
                @Override
                public void onPreviewMedia(int position, List<LocalMedia> data) {
                    PictureSelector.create(CommentDetailActivity.this).themeStyle(R.style.picture_white_style).openExternalPreview(position, data);
                }

                @Override
                public void onPreviewVideo(String path) {
                    PictureSelector.create(CommentDetailActivity.this).externalPictureVideo(path);
                }

                @Override
                public void onAddImage(List<LocalMedia> data) {
                    // From API 23 permissions are requested first and the picker opens from the
                    // success callback; on older versions the picker opens directly.
                    if (Build.VERSION.SDK_INT >= 23) {
                        requestImagePermission();
                    } else {
                        openImagePicker();
                    }
                }

                @Override
                public void onPublish(String msg) {
                    sendComment(msg);
                }

                @Override
                public void onAddVideo(List<LocalMedia> data) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        requestVideoPermission();
                    } else {
                        openVideoPicker();
                    }
                }
            });
        }
        // Refreshed on every call so the hint and attachments match the current replyComment and
        // the latest picker result.
        inputDialog.setReplyComment(replyComment, StringUtils.getString(R.string.comment_reply));
        if (isImage) {
            inputDialog.setImages(imgPaths, selectedMedia);
        } else {
            inputDialog.setVideo(imgPaths, selectedMedia, videoPath);
        }
        // onActivityResult calls this method while the dialog may still be open, so show is
        // skipped when it is already showing.
        if (inputDialog != null && !inputDialog.isShowing()) {
            inputDialog.show();
        }
    }
    /**
     * Must run before the first load in onCreate; a missing extra leaves the matching id null.
     */
    void initIntentData() {
        Intent intent = getIntent();
        feedId = intent.getStringExtra("FEED_ID");
        feedCommentId = intent.getStringExtra("FEED_COMMENT_ID");
    }
    @Override
    public void onCommentDetailLoaded(CommentDetailBean commentDetailBean) {
        if (commentDetailBean != null) {
            commentList.clear();

            rootComment = commentDetailBean.getRootComment(); //主评论内容
            // A missing root or an id of zero or below is treated as deleted: a toast is shown and
            // the screen closes.
            if(rootComment == null || rootComment.getId() <= 0) {
                //主评论可能已被删除
                ToastUtils.showToast(R.string.feed_delete);
                finish();
                return;
            }
            rootComment.setReplyDirectly(true);
            commentList.add(rootComment);

            // Replies follow the root, keeping the rule that position 0 is the root that the click
            // handlers rely on.
            commentList.addAll(commentDetailBean.getComments()); //二级评论
            adapter.setNewData(commentList);
            // Each load scrolls back to the top of the thread.
            layoutManager.scrollToPositionWithOffset(0, 0);

            // The bottom bar is set from the root's liked flag and like count, formatted by
            // NumberUtils.
            tvPraiseCount.setText(NumberUtils.formatCount(String.valueOf(rootComment.getLikecount())));
            tvPraiseCount.setTextColor(getResources().getColor(rootComment.isLiked() ?
                    R.color.color_F25168 : R.color.color_333333));
            ivPraise.setImageResource(rootComment.isLiked() ?
                    R.mipmap.b_praise_pressed_icon : R.mipmap.b_praise_normal_icon);
        }
    }

    @Override
    public void onFeedbackText(String message) {

    }

    /**
     * Protected so a subclass can supply a different CommentPresenter.
     */
    protected CommentPresenter newPresenter() {
        return new CommentPresenter();
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void onNetworkError() {
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void onReportSuccess() {
        ToastUtils.showToast(StringUtils.getString(R.string.report_success));
    }

    @Override
    public void onFollowSuccess() {

    }

    @Override
    public void onCancelFollowSuccess() {

    }

    @Override
    public void handleEvent(BaseEvent baseEvent) {
        // Reacts only to success events whose data equals this feedId: it posts a FeedCommentEvent
        // for the feed, reloads this thread and shows a toast.
        super.handleEvent(baseEvent);
        //评论成功
        if ("TYPE_COMMENT_SUCCESS".equals(baseEvent.type) && baseEvent.data != null && baseEvent.data.equals(feedId)) {
            EventBus.getDefault().post(new FeedCommentEvent(feedId));
            ((CommentPresenter) presenter).loadCommentDetail(feedId, feedCommentId);
            ToastUtils.showToast("评论成功");
        }
    }

    @Override
    public boolean isRegisterEventBus() {
        // Returns true so this screen takes part in event bus delivery, which handleEvent depends
        // on.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful CHOOSE_REQUEST results are handled; a cancelled picker changes nothing.
        if (resultCode == RESULT_OK) { // 成功
            List<LocalMedia> selectList;
            switch (requestCode) {
            // 图片选择结果回调
                case PictureConfig.CHOOSE_REQUEST:
                    selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        // The first item's mime type decides the kind of the whole selection.
                        // Example: a.gif and b.jpg give imgPaths holding a.gif's original path and
                        // b.jpg's compressed path, with isImage set to true.
                        if (selectList.get(0).getMimeType() == PictureMimeType.ofImage()) {
                            selectedMedia = selectList;
                            imgPaths.clear();
                            for (int i = 0; i < selectList.size(); i++) {
                                if (PictureMimeType.isImageGif(selectList.get(i).getPath())) {
                                    imgPaths.add(selectList.get(i).getPath());
                                } else {
                                    imgPaths.add(selectList.get(i).getCompressPath());
                                }
                            }
                            isImage = true;
                        } else {
                            // Video: the single path becomes both videoPath and the only entry of
                            // imgPaths, and isImage becomes false.
                            videoPath = selectList.get(0).getPath();
                            imgPaths.clear();
                            imgPaths.add(videoPath);
                            isImage = false;
                        }
                        // Reopens or refreshes the input dialog so the new attachments show up.
                        showInputDialog();
                    }
            break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_user_icon:
            case R.id.tv_user_nickname:
                // Opens the root author's profile, only once the root has loaded.
                if (rootComment != null) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setAvatar(rootComment.getUserAvatar());
                    userInfo.setId(rootComment.getUserid());
                    userInfo.setNickname(rootComment.getUserNickname());

                    PageJumpIn.jumpToPersonalCenter(this, userInfo);
                }
                break;
            case R.id.ll_comment_input:
                // The bottom input bar always replies to the root comment.
                replyComment = null;
                showInputDialog();
                break;
            case R.id.rlPraise: //主评论的点赞
                {
                    // Updates local state at once and sends the request without waiting for a
                    // reply. Example: unliked with 10 likes becomes liked with 11, the count is
                    // formatted and drawn in the liked color.
                    if(rootComment == null) return;
                    if(!rootComment.isLiked()) {
                        ivPraise.setVisibility(View.INVISIBLE);
                        ivPraiseAnim.setVisibility(View.VISIBLE);
                        // The frame animation only plays on like; unliking swaps straight back to
                        // the static icon.
                        ivPraiseAnim.setImageResource(R.drawable.praise_animation_list);
                        AnimationDrawable praiseDrawable = (AnimationDrawable) ivPraiseAnim.getDrawable();
                        praiseDrawable.start();
                        ((CommentPresenter) presenter).praiseComment(feedId, rootComment.getId() + "");
                        rootComment.setLiked(true);
                        rootComment.setLikecount(rootComment.getLikecount() + 1);
                    } else {
                        ivPraise.setVisibility(View.VISIBLE);
                        ivPraiseAnim.setVisibility(View.INVISIBLE);
                        ((CommentPresenter) presenter).cancelPraiseComment(feedId, rootComment.getId() + "");
                        rootComment.setLiked(false);
                        rootComment.setLikecount(rootComment.getLikecount() - 1);
                    }
                    tvPraiseCount.setText(NumberUtils.formatCount(String.valueOf(rootComment.getLikecount())));
                    tvPraiseCount.setTextColor(getResources().getColor(rootComment.isLiked() ?
                            R.color.color_F25168 : R.color.color_333333));
                    ivPraise.setImageResource(rootComment.isLiked() ?
                            R.mipmap.b_praise_pressed_icon : R.mipmap.b_praise_normal_icon);
                    // Row 0 is redrawn so the root row in the list matches the bottom bar.
                    adapter.notifyItemChanged(0);
                }
                break;
            case R.id.tvFollow:
                // Following needs a network connection and a login; otherwise a no-network toast
                // shows or the login page opens, and follow or unfollow is chosen from the root's
                // current follow state.
                if(NetworkUtils.isNetworkAvailable(this)) {
                    if(LoginUtils.isLoggedIn()) {
                        if(rootComment != null) {
                            if(rootComment.isCurrentFollowTarget()) {
                                ((CommentPresenter) presenter).cancelFollowUser(rootComment.getUserid());
                            } else {
                                ((CommentPresenter) presenter).followUser(rootComment.getUserid());
                            }
                        }
                    } else {
                        PageJumpIn.jumpToLogin(this);
                    }
                } else {
                    ToastUtils.showToast(StringUtils.getString(R.string.no_network));
                }
                BaseEvent baseEvent = EventFactory.createEvent();
                baseEvent.type = "TYPE_FOLLOW_OTHERS";
                EventBusUtils.post(baseEvent);
                break;
            case R.id.tv_feed: //跳转帖子详情页
                // Opens the full feed detail for feedId.
                PageJumpIn.jumpToFeedDetail(this, feedId);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the ids are read first because the load needs them, and views come before
        // listeners because the listeners attach to the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        initIntentData();
        initView();
        initListener();

        ((CommentPresenter) presenter).loadCommentDetail(feedId, feedCommentId);
    }

    //permission start
    /**
     * 图片权限申请失败
     */
    @PermissionFail(requestCode = 202)
    public void permissionPicFailure() {
        // Shown when camera or storage permission is denied for images; the positive button opens
        // the app settings page and the negative one only closes the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.permission_hint));
        alertDialog.setMessage("在设置权限中开启相机、存储权限，以正常使用");
        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PageJumpIn.jumpToAppSettings(CommentDetailActivity.this);
            }
        });
        alertDialog.create().show();
    }
    /**
     * 图片权限申请通过
     */
    @PermissionSuccess(requestCode = 202)
    public void permissionPicSuccess() {
        // The image picker opens only after permission is granted.
        openImagePicker();
    }


    /**
     * 视频权限申请失败
     */
    @PermissionFail(requestCode = 201)
    public void permissionVideoFailure() {
        // Same dialog as for images, with the message text taken from a string resource.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.permission_hint));
        alertDialog.setMessage(getString(R.string.publish_permission_hint));
        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PageJumpIn.jumpToAppSettings(CommentDetailActivity.this);
            }
        });
        alertDialog.create().show();
    }
    /**
     * 视频权限申请通过
     */
    @PermissionSuccess(requestCode = 201)
    public void permissionVideoSuccess() {
        // The video picker opens only after permission is granted.
        openVideoPicker();
    }
    //permission end
}
