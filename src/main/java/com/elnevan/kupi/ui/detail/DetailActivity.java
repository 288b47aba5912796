/*
 * Shows one feed post, whether text, images or video, above its comment list, and handles liking,
 * sharing, reporting, saving the video and posting comments or replies with images or a video
 * attached. onCreate reads a feed bean, a feed id or a VIEW link from the intent, binds the header
 * through bindFeed and asks the presenter for the post and the first comment page; results return
 * through the DetailContract.IDetailView callbacks. The header video runs on the shared
 * AssistPlayer singleton and moves between the header, a small floating window and a full-screen
 * container as the list scrolls and the orientation changes. Comments go to CommentPublishService
 * by intent, and its static publishing and publishFailed flags gate the send button and the retry
 * bar. Fields such as feed, feedId, commentPage, replyTarget and the attachment lists are shared
 * by most callbacks, so the setup order in onCreate matters.
 */
package com.elnevan.kupi.ui.detail;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.progressbar.BGAProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.CommentDetailAdpter;
import com.elnevan.kupi.adapter.CommentPictureAdapter;
import com.elnevan.kupi.adapter.FeedImageAdapter;
import com.elnevan.kupi.bean.CommentDetailList;
import com.elnevan.kupi.bean.CommentListBean;
import com.elnevan.kupi.bean.CommentPublishBean;
import com.elnevan.kupi.bean.CommentVo;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.InitInfo;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.eventbus.FeedCommentEvent;
import com.elnevan.kupi.eventbus.FeedPraiseEvent;
import com.elnevan.kupi.impl.DetailCallBack;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.service.CommentPublishService;
import com.elnevan.kupi.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.kupi.ui.home.HomeNewActivity;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.AlbumNotifyHelper;
import com.elnevan.kupi.utils.DialogManager;
import com.elnevan.kupi.utils.GlideCircleTransform;
import com.elnevan.kupi.utils.ImageUtils;
import com.elnevan.kupi.utils.KeybordUtils;
import com.elnevan.kupi.utils.NumberUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ProgressBarUtils;
import com.elnevan.kupi.utils.RandomUtils;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.ShareHelper;
import com.elnevan.kupi.utils.SoftKeyBoardListener;
import com.elnevan.kupi.utils.StatusBarUtil;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.TimeUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.video.cover.GestureCover;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.elnevan.kupi.video.play.ReceiverGroupManager;
import com.elnevan.kupi.video.utils.OrientationHelper;
import com.elnevan.kupi.widget.DialogView;
import com.elnevan.kupi.widget.SlantedTextView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class DetailActivity extends BaseTitleFullScreenActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,OnReceiverEventListener,
        DetailCallBack,DetailContract.IDetailView {

    /**
     * Direction of the next comment-icon jump: true sends the list to the first comment at adapter
     * position 1, false sends it back to the header at position 0. Each tap flips it, and the
     * automatic scroll in onCommentsLoaded sets it to false.
     */
    private boolean listAtTop = true;
    /**
     * One-shot request for onCommentsLoaded to scroll to the comments. It is set when the page is
     * opened with FORM_ID TYPE_FEED_COMMENT or after a TYPE_COMMENT_SUCCESS event, and it is
     * cleared inside the posted scroll.
     */
    private boolean scrollToCommentsOnLoad;
    /**
     * Set only together with the reload after a successful comment. It shortens the scroll delay
     * to 1 ms and, when hot comments exist, makes the scroll jump to the first entry after them.
     */
    private boolean scrollToTopOnLoad;
    /**
     * Set when the reply-count link opens the comment detail page. onRestart then reloads page 0,
     * so replies added there appear here, and clears the flag.
     */
    private boolean returnFromComment;
    /**
     * Zero-based comment page, sent to loadComments as a string. Load-more increments it before
     * the request, onLoadMoreFailed takes the increment back so a retry asks for the same page,
     * and full reloads reset it to 0.
     */
    private int commentPage;
    /**
     * True for FORM_ID TYPE_PUSH. loadFeedData then fetches by feedId even if a feed bean came
     * with the intent.
     */
    private boolean fromPush;
    /**
     * Entry source from the FORM_ID extra. It is compared with TYPE_FEED_COMMENT, TYPE_PUSH and
     * TYPE_FEED_ITEM to choose the autoplay, loading and stop-on-exit behaviour.
     */
    private String formId;
    private String feedId;
    /**
     * Recomputed on every bindFeed call: reset to 0, raised to 1 when images exist and to 2 when a
     * video exists, so a post with both counts as video. Scroll handling, onResume, onFinishPage
     * and onDestroy act only on 2.
     */
    private int contentType = 0; //内容类型 0文字，1图片，2视频

    /**
     * Adapter range that was visible at the previous video-mode onScrolled; position 0 is the
     * header. Both values at 0 mean no range has been recorded yet, so the first scroll only
     * stores the range and does not switch players.
     */
    private int firstVisiblePosition = 0;
    private int lastVisiblePosition = 0;
    /**
     * Set by computeVideoWidth. When false, the video card gets 7 dp side margins, screenWidth is
     * narrowed by 14 dp, and tall videos shrink in width instead of getting a blurred backdrop.
     */
    private boolean fullWidthVideo = true;
    /**
     * False only when the page was opened from a comment entry while the player was idle or
     * stopped. The play icon is then shown and nothing plays until albumImage is tapped. While it
     * is false, onResume does not start playback and the scroll listener skips both container
     * moves.
     */
    private boolean autoPlayVideo = true;
    /**
     * Read only by onFinishPage, which stops the shared player when this is false. It is cleared
     * together with autoPlayVideo, and nothing in this class sets it back.
     */
    private boolean playOnResume = true;
    /**
     * Set by every onPause, so the next onResume redraws the image grid once, provided the grid is
     * visible and has an adapter.
     */
    private boolean needsRefresh=false;
    /**
     * Latest scroll state of the detail list. The jumps with scrollToPositionWithOffset made after
     * loading or sending comments run only when the state is SCROLL_STATE_IDLE, so they do not cut
     * into a drag or fling in progress.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Width in pixels from which every video box size is derived. computeVideoWidth sets it before
     * initViews can call bindFeed, either to the full screen width or to that width minus 14 dp.
     */
    private int screenWidth;
    /**
     * Hot comments from the last onCommentsLoaded. They sit at the start of the adapter data, so
     * their count is the data index where regular comments begin and where onCommentSent inserts a
     * new comment.
     */
    private List<CommentVo> hotComments;
    /**
     * Set just before a profile, topic or comment-detail page is opened. The next onResume then
     * restarts a paused video with a fresh data source instead of resuming it, and clears the
     * flag.
     */
    private boolean jumpingToOtherPage;
    /**
     * guideCommentIcon is looked up in initViews, and a click on it opens the comment input.
     * hideGuide hides it and resets guideShown and both handlers.
     */
    ImageView guideCommentIcon;
    boolean guideShown;
    boolean guideDismissed;
    Handler scrollHandler;
    Handler delayHandler;
    //pic
    private RecyclerView commentPictureList;
    private ImageView pictureButton;
    private ImageView videoButton;
    /**
     * Limits handed to PictureSelector: up to 9 images, or 1 video, per comment.
     */
    private int maxImageCount = 9;
    private int maxVideoCount = 1;
    /**
     * Paths of the current comment attachments, used for display, for enabling send and for the
     * publish bean. For images it holds, in selectedMedia order, the original path of a GIF and
     * the compressed path of any other image; for a video it holds that single path.
     */
    private ArrayList<String> selectedImagePaths = new ArrayList<>();
    /**
     * LocalMedia entries of the picked images. They are given back to the picker as the
     * preselection and to the preview, and a delete removes the same index here and in
     * selectedImagePaths to keep the two lists aligned.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Path of the picked video, used for the preview and cleared when its thumbnail is deleted.
     */
    private String selectedVideoPath;
    /**
     * Its isPicture flag, set through setPaths, tells whether the attachments are images (true) or
     * a video. The flag decides the picker buttons, the preview and how send fills the publish
     * bean.
     */
    private CommentPictureAdapter commentPictureAdapter;
    /**
     * updateSendButtons shows exactly one of these two bars: replyLayout while replyTarget is set,
     * plainCommentLayout otherwise.
     */
    private LinearLayout plainCommentLayout;
    private LinearLayout replyLayout;
    /**
     * Retry bar for a failed publish. onResume shows it when CommentPublishService.publishFailed
     * is set, and a TYPE_COMMENT_FAIL event shows it too.
     */
    private LinearLayout commentFailLayout;
    private TextView commentAgainText;
    private ImageView commentCloseIcon;
    //video
    private View videoCard;
    /**
     * Header container the player attaches to during normal play.
     */
    private FrameLayout videoContainer;
    /**
     * Floating window the player moves to when the header scrolls away. Its visibility tells
     * switchToNormalPlayer and onResume which container to use.
     */
    private FrameLayout smallPlayContainer;
    /**
     * Wrapper of the small window; both sizing methods set it to half of the video box.
     */
    private RelativeLayout smallPlayLayout;
    private ImageView smallImage;
    private View albumLayout;
    private ImageView albumImage;
    private ImageView smallAlbumImage;
    private RelativeLayout playCounterLayout;
    private RelativeLayout videoBox;
    /**
     * Blurred copy of the cover that fills the space beside a tall video in full-width mode.
     */
    private ImageView blurImage;
    /**
     * Shown only when autoplay is suppressed; a tap on albumImage while it is visible starts
     * playback.
     */
    private ImageView playIcon;
    ObjectAnimator praiseAnimator;
    ObjectAnimator praiseAnimatorAlt;
    private SlantedTextView feedTag;
    private ImageView vipIcon;


    /**
     * Assigned only through setPresenter; onCreate constructs DetailPresenter before anything
     * calls into the presenter.
     */
    private DetailContract.IDetailPresenter presenter;
    /**
     * Post being shown. It is taken from the FEED_BEAN extra and replaced by each onFeedRefreshed
     * result. onCommentPublished, handleEvent and onCommentSent read it without a null check, so
     * they expect the post to be loaded.
     */
    private FeedListBean feed;

    private RecyclerView detailList;
    private SmartRefreshLayout refreshLayout;
    private ProgressBar loadingBar;
    private ImageView backIcon;
    private ImageView reportIcon;
    private LinearLayout bottomBar;
    private LinearLayout commentInputBar;
    private ImageView praiseIcon;
    private RelativeLayout praiseLayout;
    private ImageView commentIcon;
    private ImageView shareIcon;
    private TextView praiseCount;
    private TextView commentCount;
    private TextView shareCount;
    /**
     * Holds CommentVo items, with the detail header added as a header view, so data index i
     * appears at list position i + 1.
     */
    private CommentDetailAdpter commentAdapter;
    private TextView commentTitle;
    private View emptyView;
    private ImageView userIcon;
    private TextView userNickname;
    private TextView contentText;
    private RecyclerView imageGrid;
    private DialogView shareDialog;
    private DialogView reportDialog;
    private TextView topicText;
    private AlertDialog longPressDialog;
    private RelativeLayout contentLayout;
    private LinearLayout reportLayout;
    /**
     * There are two inputs: replyInput answers replyTarget, and commentInput writes a top-level
     * comment with optional attachments. focusCommentInput and the send case choose between them
     * by replyTarget.
     */
    private EditText replyInput;
    private TextView replySendButton;
    private EditText commentInput;
    private TextView commentSendButton;
    private LinearLayout commentInputLayout;
    private ImageView praiseAnimIcon;
    /**
     * Receiver group of the shared AssistPlayer, either taken from the player or created and
     * installed under the key detail. bindFeed sets it whenever it sets contentType to 2, which is
     * why the video paths use it without a null check.
     */
    private IReceiverGroup receiverGroup;
    private FrameLayout listPlayContainer;
    /**
     * Last orientation seen by onConfigurationChanged, copied into the receiver group value
     * isLandscape.
     */
    private boolean isLandscape;
    /**
     * Set when a portrait video is opened on its own page, and cleared by the next video-mode
     * onResume.
     */
    private boolean portraitReturnPending;
    /**
     * Created by bindFeed for video posts only, so onStart, onStop and onBackPressed skip it while
     * it is null.
     */
    private OrientationHelper orientationHelper;
    /**
     * Save-to-album overlay. load_video shows it, writes its percentage into downloadProgress
     * through progressHandler, and hides it 800 ms after finishing.
     */
    private RelativeLayout downloadLayout;
    private BGAProgressBar downloadProgress;
    private TextView downloadTip;

    /**
     * Visible only while the keyboard is up. Its touch listener consumes every touch and hides the
     * keyboard, so the list underneath cannot be touched meanwhile.
     */
    private RelativeLayout overburdenLayout;//评论框顶部触摸
    /**
     * Comment being replied to, or null for a top-level comment. Tapping a comment sets it; the
     * comment bar and onCommentSent clear it. It selects the input bar, the text that is sent and
     * publish target 2 rather than 1.
     */
    private CommentVo replyTarget;


    @Override
    public void onCommentListLoaded(List<CommentListBean> commentVoList) {

    }

    @Override
    public void onReportStart() {

    }

    @Override
    public void onCommentPublishing() {

    }

    @Override
    public void onCommentPublishDone() {

    }

    /**
     * Success path for a publish made through the presenter. It clears the reply input and adds
     * one to the count only when the count is a plain number, so "12" becomes "13", while a
     * non-numeric string is just re-rendered. refreshFeed then reloads the post from the server,
     * and FeedCommentEvent lets other screens update their copy.
     */
    @Override
    public void onCommentPublished() {
        ToastUtils.showToast(StringUtils.getString(R.string.publish_success));
        replyInput.setText("");
        if (StringUtils.isNumber(feed.getCommentcount())) {
            feed.setCommentcount(String.valueOf(Integer.parseInt(feed.getCommentcount()) + 1));
        }
        commentCount.setText(NumberUtils.formatCount(feed.getCommentcount()));
        refreshFeed();
        EventBus.getDefault().post(new FeedCommentEvent(feed.getId()));
    }

    @Override
    public void onNetworkError() {
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void hideLoading() {
        loadingBar.setVisibility(View.GONE);

    }

    /**
     * Concatenating with an empty string means a null message is shown as the text null instead of
     * reaching ToastUtils as null.
     */
    @Override
    public void showToast(String msg) {
        ToastUtils.showToast("" + msg);

    }

    /**
     * Undoes the increment made in onLoadMoreRequested, so the adapter's retry asks for the same
     * page; the guard keeps the page at 0 or above.
     */
    @Override
    public void onLoadMoreFailed() {
        if (commentPage > 0) {
            commentPage--;
        }
        commentAdapter.loadMoreFail();
    }

    @Override
    public void onCommentDeleted() {

    }

    @Override
    public void onRequestFailed() {
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));

    }

    @Override
    public void onReportSuccess() {
        ToastUtils.showToast(StringUtils.getString(R.string.report_success));

    }

    //pic
    void openGalleryForImages() {
        // Opens the image picker with compression on and the current selectedMedia preselected, so
        // reopening it edits the existing set rather than adding to it, up to maxImageCount. The
        // result comes back to onActivityResult under CHOOSE_REQUEST.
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

    //video
    void openGalleryForVideos() {
        // Opens the video picker for one clip between 1 and 300 seconds (5 * 60). It shares
        // CHOOSE_REQUEST with the image picker; onActivityResult tells the two apart by the MIME
        // type of the first item.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .theme(R.style.picture_white_style)
                .maxSelectNum(maxVideoCount)
                .isCamera(true)
                .videoMaxSecond(5 * 60)
                .videoMinSecond(1)
                .isSelectNodata(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Recomputes the bottom input from the current state after every text change, attachment
     * change and mode switch. In reply mode only the send button changes, turning dark when there
     * is text. In comment mode, with images attached only the picture button stays clickable, with
     * a video only the video button does, and with nothing attached both do; send turns dark when
     * there is text or an attachment. It reads commentPictureAdapter, so initCommentPictures must
     * have run first.
     */
    void updateSendButtons() {
        if (replyTarget != null) {
            replyLayout.setVisibility(View.VISIBLE);
            plainCommentLayout.setVisibility(View.GONE);
            if (replyInput.getText().toString().length() > 0) {
                replySendButton.setTextColor(getResources().getColor(R.color.color_333333));
                replySendButton.setBackgroundResource(R.drawable.send_button_pressed_background);
            } else {
                replySendButton.setTextColor(getResources().getColor(R.color.color_7D7D7D));
                replySendButton.setBackgroundResource(R.drawable.send_button_normal_background);
            }
        } else {
            replyLayout.setVisibility(View.GONE);
            plainCommentLayout.setVisibility(View.VISIBLE);
            if (selectedImagePaths.size() > 0) {
                commentPictureList.setVisibility(View.VISIBLE);
                if (!commentPictureAdapter.isPicture) {
                    videoButton.setOnClickListener(this);
                    pictureButton.setOnClickListener(null);
                    videoButton.setImageResource(R.mipmap.comment_video_pressed);
                    pictureButton.setImageResource(R.mipmap.comment_pic_normal);
                } else {
                    videoButton.setOnClickListener(null);
                    pictureButton.setOnClickListener(this);
                    videoButton.setImageResource(R.mipmap.comment_video_normal);
                    pictureButton.setImageResource(R.mipmap.comment_pic_pressed);
                }
            } else {
                commentPictureList.setVisibility(View.GONE);
                videoButton.setOnClickListener(this);
                pictureButton.setOnClickListener(this);
                videoButton.setImageResource(R.mipmap.comment_video_pressed);
                pictureButton.setImageResource(R.mipmap.comment_pic_pressed);
            }
            if (commentInput.getText().toString().length() > 0 || selectedImagePaths.size() > 0) {
                commentSendButton.setTextColor(getResources().getColor(R.color.color_333333));
                commentSendButton.setBackgroundResource(R.drawable.send_button_pressed_background);
            } else {
                commentSendButton.setTextColor(getResources().getColor(R.color.color_7D7D7D));
                commentSendButton.setBackgroundResource(R.drawable.send_button_normal_background);
            }
        }
    }

    @Override
    public void setPresenter(DetailContract.IDetailPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Handles events raised by the player's receivers. Codes 111, 110, 112 and 113 share to
     * WEIXIN, WEIXIN_CIRCLE, QQ and SINA with fromWhere 1, whereas the share dialog passes 0. Code
     * -100 acts like Back, which in landscape first returns to portrait.
     */
    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case 111:
                shareFeed(SHARE_MEDIA.WEIXIN, feed, 1);
                break;
            case 110:
                shareFeed(SHARE_MEDIA.WEIXIN_CIRCLE, feed, 1);
                break;
            case 112:
                shareFeed(SHARE_MEDIA.QQ, feed, 1);
                break;
            case 113:
                shareFeed(SHARE_MEDIA.SINA, feed, 1);
                break;
            case -104:
                // 竖屏视频跳转到单独页面，横屏视频切换方向
                if (feed != null && feed.getVideos() != null && feed.getVideos().size() > 0) {
                    FeedListBean.VideoInfo video = feed.getVideos().get(0);
                    if (video != null) {
                        // Only a strictly taller video opens the separate page; a square video
                        // (equal sides) goes to orientationHelper.toggleScreen like a wide one.
                        if (video.getHeight() > video.getWidth()) {
                            portraitReturnPending = true;
                            PageJumpIn.toVerticalVideo(this, video);
                        } else {
                            orientationHelper.toggleScreen();
                        }
                    }
                }
                break;
            case -100:
                onBackPressed();
                break;
        }
    }

    /**
     * Logs the like and asks the presenter to like the comment on this feedId; nothing here
     * changes the local like count.
     */
    @Override
    public void onDiggCommentReady(CommentListBean detail) {
        UmEventUtils.onEvent(this,"digg_comment","page","detail");
        if (feed!=null){
            AppTrackUpload.uploadEvent(feed.getUuid(),Preferences.getUserId(),feed.getId(),
                    "digg_comment","page",String.valueOf(System.currentTimeMillis()),"detail","exp",feed==null?"":feed.getAbtype());
        }
        presenter.likeComment(feedId, detail.getId());
    }

    /**
     * A non-empty page is appended and load-more is re-armed. A null or empty page ends load-more
     * and enables over-scroll drag, just as onCommentsLoaded does for a short first page.
     */
    @Override
    public void onMoreCommentsLoaded(CommentDetailList list) {
        if (list != null && list.getComments() != null && list.getComments().size() > 0) {
            commentAdapter.addData(list.getComments());
            commentAdapter.loadMoreComplete();
        } else {
            commentAdapter.loadMoreEnd(true);
            refreshLayout.setEnableOverScrollDrag(true);
        }
    }

    /**
     * A null result means the post can no longer be loaded, so a toast is shown and the page
     * closes. Otherwise the new bean replaces feed and the header is rebound.
     */
    @Override
    public void onFeedRefreshed(FeedListBean feed) {
        if (feed != null) {
            this.feed = feed;
            bindFeed(feed);
        } else {
            ToastUtils.showToast("该内容已被删除");
            finish();
        }

    }

    /**
     * Fills the header from a bean. It is called from initViews for a bean passed in the intent
     * and from each onFeedRefreshed, and it needs the header views, screenWidth and presenter to
     * be ready. Text, tags and counts are plain assignments and images get a grid. A video is
     * sized, gets a cover and a play-count request, and starts playing on the shared player unless
     * autoplay is suppressed. contentType is recomputed along the way.
     */
    public void bindFeed(FeedListBean bean) {
        if (bean == null) {
            return;
        }
        // The hot tag takes precedence: a post that is both hot and high quality shows only the
        // hot tag.
        if ("1".equals(bean.getIshot())) {
            feedTag.setVisibility(View.VISIBLE);
            feedTag.setText("热门");
            feedTag.setSlantedBackgroundColor(ContextCompat.getColor(this, R.color.color_F25168));
            feedTag.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else if (!"1".equals(bean.getHighquality())) {
            feedTag.setVisibility(View.GONE);
        } else {
            feedTag.setVisibility(View.VISIBLE);
            feedTag.setText("精选");
            feedTag.setSlantedBackgroundColor(ContextCompat.getColor(this, R.color.color_FED743));
            feedTag.setTextColor(ContextCompat.getColor(this, R.color.color_242424));
        }
        if (bean.getUserInfo() != null && "1".equals(bean.getUserInfo().getIsVip())) {
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bean.getContent())) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(bean.getContent());
        } else {
            contentText.setVisibility(View.GONE);
        }
        contentText.setText(bean.getContent());
        UserInfo userInfo = bean.getUserInfo();
        if (userInfo != null) {
            if (!ActivityUtils.isActivityDestroyed(this)) {
                Glide.with(this).setDefaultRequestOptions(new RequestOptions().centerCrop()
                        .transform(new GlideCircleTransform())
                        .error(R.mipmap.default_header_icon)
                        .placeholder(R.mipmap.default_header_icon))
                        .load(userInfo.getAvatar())
                        .into(userIcon);
            }
            userNickname.setText(userInfo.getNickname());
        }
        if (bean.getTopicInfo() != null && !TextUtils.isEmpty(bean.getTopicInfo().getName())) {
            topicText.setVisibility(View.VISIBLE);
            topicText.setText(bean.getTopicInfo().getName());
        } else {
            topicText.setVisibility(View.GONE);
        }
        contentType = 0;
        List<FeedListBean.ImageInfo> imageList = bean.getImglist();
        if (imageList != null && bean.getImglist().size() > 0) {
            contentType = 1;
            imageGrid.setVisibility(View.VISIBLE);
            // Column count from the image count: 1 image gives 1 column, 2 or 4 images give 2
            // columns (a 2x2 square for 4), and any other count gives 3, e.g. 3, 5 or 9 images.
            int spanCount = bean.getImglist().size() == 1 ? 1
                    : bean.getImglist().size() != 2 && bean.getImglist().size() != 4 ? 3 : 2;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
            imageGrid.setLayoutManager(gridLayoutManager);
            FeedImageAdapter imageAdapter = new FeedImageAdapter(this, bean.getImglist(), bean, 3, true);
            imageGrid.setAdapter(imageAdapter);
        } else {
            imageGrid.setVisibility(View.GONE);
        }
        // Only the first video is shown; every later step reads videos.get(0).
        if (bean.getVideos() != null && bean.getVideos().size() > 0) {
            videoCard.setVisibility(View.VISIBLE);
            FeedListBean.VideoInfo videoInfo = bean.getVideos().get(0);
            if (videoInfo != null) {
                RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (!fullWidthVideo) {
                    cardParams.setMargins(ScreenUtils.dp2px(this, 7.0F), 0, ScreenUtils.dp2px(this, 7.0F), 0);
                }
                videoCard.setLayoutParams(cardParams);
                contentType = 2;
                // The helper is created once and reused across refreshes; onStart and onStop
                // enable and disable it.
                if (orientationHelper == null) {
                    orientationHelper = new OrientationHelper(this);
                }
                // Registering here covers the first bind; onPause removes the listener and
                // onResume adds it again.
                AssistPlayer.getInstance().addOnReceiverEventListener(this);
                receiverGroup = AssistPlayer.getInstance().getReceiverGroup();
                // If the shared player has no receiver group yet, one is created, marked as a
                // network resource and installed for this page under the key detail.
                if (receiverGroup == null) {
                    receiverGroup = ReceiverGroupManager.getInstance().getReceiverGroup(this);
                    receiverGroup.getGroupValue().putBoolean("network_resource", true);
                    AssistPlayer.getInstance().setReceiverGroup(receiverGroup, "detail", this);
                }
                // The top controller bar and the top completion bar are off in the normal in-list
                // view; switchToFullscreenPlayer turns them on.
                receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
                receiverGroup.getGroupValue().putBoolean("complete_top_enable", false);
                DataSource dataSource = new DataSource(videoInfo.getVideourl());
                dataSource.setTitle("");
                DataSource currentSource = AssistPlayer.getInstance().getDataSource();
                // Compares the URLs of the current and the new source. With no current source the
                // result is false, and the choice below then rests on the player state alone.
                boolean isDiffSource = currentSource != null && !currentSource.getData().equals(dataSource.getData());
                // 同一视频仍在播放且未暂停时不重新加载
                DataSource playSource = AssistPlayer.getInstance().isInPlaybackState() && !isDiffSource
                        && AssistPlayer.getInstance().getState() != BaseInternalPlayer.STATE_PAUSED ? null : dataSource;
                // The receiver group always gets the full source, even when playSource is null.
                receiverGroup.getGroupValue().putObject("data_source", dataSource);
                // Only strictly wider videos take the simple width-fitting path; portrait, square
                // and unknown (0) sizes go to sizeVideoLayoutWithCover.
                if (videoInfo.getWidth() > videoInfo.getHeight()) {
                    sizeVideoLayout(videoBox, videoInfo.getWidth(), videoInfo.getHeight());
                } else {
                    sizeVideoLayoutWithCover(videoBox, videoInfo.getWidth(), videoInfo.getHeight(), fullWidthVideo, videoInfo);
                }
                if (!ActivityUtils.isActivityDestroyed(this)) {
                    // Without a first-frame picture, the video URL itself is handed to Glide. In
                    // either case the same image goes into both the header cover and the
                    // small-window cover.
                    if (TextUtils.isEmpty(videoInfo.getFirstpic())) {
                        Glide.with(this).setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.color.color_EDECED).placeholder(R.color.color_EDECED))
                                .load(videoInfo.getVideourl())
                                .into(albumImage);
                        Glide.with(this).setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.color.color_EDECED).placeholder(R.color.color_EDECED))
                                .load(videoInfo.getVideourl())
                                .into(smallAlbumImage);
                    } else {
                        Glide.with(this).setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.color.color_EDECED).placeholder(R.color.color_EDECED))
                                .load(videoInfo.getFirstpic())
                                .into(albumImage);
                        Glide.with(this).setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.color.color_EDECED).placeholder(R.color.color_EDECED))
                                .load(videoInfo.getFirstpic())
                                .into(smallAlbumImage);
                    }
                }
                // Requested on every bindFeed call for a video post, including the rebind after
                // each refresh.
                presenter.addPlayCount("" + videoInfo.getId());
                // Autoplay is suppressed only when the page was opened from a comment entry and
                // the shared player is idle or stopped. A video still playing on the shared player
                // therefore keeps playing here.
                if ("TYPE_FEED_COMMENT".equals(formId)
                        && (AssistPlayer.getInstance().getState() == BaseInternalPlayer.STATE_IDLE || AssistPlayer.getInstance().getState() == BaseInternalPlayer.STATE_STOPPED)) {
                    autoPlayVideo = false;
                    playOnResume = false;
                    playIcon.setVisibility(View.VISIBLE);
                } else {
                    UmEventUtils.onEvent(this,"video_play","page","detail");
                    AppTrackUpload.uploadEvent(feed==null?"":feed.getUuid(),Preferences.getUserId(),feed==null?"":feed.getId(),
                            "video_play","page",String.valueOf(System.currentTimeMillis()),"detail","exp",feed==null?"":feed.getAbtype());
                    AssistPlayer.getInstance().play(videoContainer, playSource, "play_normal");
                }
                playCounterLayout.setVisibility(View.GONE);
            }
        } else {
            videoCard.setVisibility(View.GONE);
        }
        // Counts are formatted by NumberUtils. isLiked 0 means not liked and selects the grey
        // count with the normal icon; any other value selects the pink pressed look.
        praiseCount.setText(NumberUtils.formatCount(bean.getLikecount()));
        commentCount.setText(NumberUtils.formatCount(bean.getCommentcount()));
        shareCount.setText(NumberUtils.formatCount(bean.getSharecount()));
        praiseIcon.setImageResource(bean.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
        praiseCount.setTextColor(getResources().getColor(bean.getIsLiked() == 0 ? R.color.color_333333 : R.color.color_F25168));
        userIcon.setOnClickListener(this);
        userNickname.setOnClickListener(this);
    }


    /**
     * Opts this page into event-bus delivery, which handleEvent below depends on.
     */
    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    /**
     * Reads the FEED_BEAN, FORM_ID and FEED_ID extras; a missing extra leaves its field null.
     * FORM_ID can turn on the comment scroll or the push path.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            this.feed = (FeedListBean) getIntent().getSerializableExtra("FEED_BEAN");
            formId = getIntent().getStringExtra("FORM_ID");
            feedId = getIntent().getStringExtra("FEED_ID");
            if ("TYPE_FEED_COMMENT".equals(formId)) {
                scrollToCommentsOnLoad = true;
            }
            if ("TYPE_PUSH".equals(formId)) {
                fromPush = true;
            }
        }
    }

    /**
     * All of these clicks go to onClick, which switches on the view id.
     */
    private void bindClickListeners() {
        smallImage.setOnClickListener(this);
        commentInputBar.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        commentIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
    }

    /**
     * Chooses how to load the post, in this order. A push entry fetches by feedId, but with an
     * empty id it returns without loading and without closing the page. A bean from the intent
     * needs only comments, because initViews has already bound it. A bare feedId fetches the post
     * and its comments. Otherwise an ACTION_VIEW link with query type=1 and a non-empty vid
     * supplies the id, so type=1&vid=123 loads post 123. Anything else closes the page.
     */
    private void loadFeedData() {
        if (fromPush) {
            if (TextUtils.isEmpty(feedId)) {
                return;
            } else {
                this.presenter.getFeedDetail(feedId, Preferences.getUserId());
                presenter.loadComments(feedId, commentPage + "");
            }
        } else if (feed != null) {

            // feedId is taken from the bean so that later comment, like and report calls have it.
            feedId = feed.getId();
            presenter.loadComments(feedId, commentPage + "");
        } else if (!TextUtils.isEmpty(feedId)) {
            this.presenter.getFeedDetail(feedId, Preferences.getUserId());
            presenter.loadComments(feedId, commentPage + "");
        } else {
            Intent intent = getIntent();
            String action = intent.getAction();
            Uri data = null;
            if (Intent.ACTION_VIEW.equals(action)) {
                data = intent.getData();
            }
            if (data == null) {
                finish();
                return;
            }
            String type = data.getQueryParameter("type");
            String vid = data.getQueryParameter("vid");
            if ("1".equals(type) && !TextUtils.isEmpty(vid)) {
                feedId = vid;
                this.presenter.getFeedDetail(feedId, Preferences.getUserId());
                presenter.loadComments(feedId, commentPage + "");
            } else {
                finish();
            }
        }
    }

    /**
     * The order matters. screenWidth must exist before initViews binds a bean from the intent, the
     * presenter must exist before bindFeed and loadFeedData call it, and the extras must be read
     * before initViews checks feed. initCommentPictures runs last, so updateSendButtons depends on
     * onCreate having completed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        computeVideoWidth();
        new DetailPresenter(this);
        readIntentExtras();
        initViews();
        loadFeedData();
        bindClickListeners();
        setupScrollListener();
        setupAdapterListeners();
        initCommentPictures();
        setStatusBarMode(true);
    }

    /**
     * Looks up the views, inflates the detail header and installs it as the adapter header,
     * prepares the empty view, and binds the intent bean if there is one. Both comment inputs get
     * their text watchers here, and a second scroll listener keeps scrollState current.
     */
    private void initViews() {
        // On Lollipop and above, the placeholder view at the top is given exactly the status bar
        // height.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            View virtualStatusbar = findViewById(R.id.status_bar);
            virtualStatusbar.getLayoutParams().height= StatusBarUtil.getStatusBarHeight((Context) this);
        }
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        praiseAnimIcon = (ImageView) findViewById(R.id.iv_b_praise_icon_anim);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        reportIcon = (ImageView) findViewById(R.id.iv_report);
        reportLayout = (LinearLayout) findViewById(R.id.ll_report);
        listPlayContainer = (FrameLayout) findViewById(R.id.listPlayContainer);
        loadingBar = (ProgressBar) findViewById(R.id.id_loading);
        bottomBar = (LinearLayout) findViewById(R.id.ll_bu);
        commentInputBar = (LinearLayout) findViewById(R.id.ll_comment_input);
        praiseIcon = (ImageView) findViewById(R.id.iv_b_praise_icon);
        praiseLayout = (RelativeLayout) findViewById(R.id.rlPraise);
        praiseCount = (TextView) findViewById(R.id.tv_b_praise_count);
        commentIcon = (ImageView) findViewById(R.id.iv_comment_icon);
        commentCount = (TextView) findViewById(R.id.tv_comment_count);
        shareIcon = (ImageView) findViewById(R.id.iv_share_icon);
        shareCount = (TextView) findViewById(R.id.tv_share_count);
        smallPlayContainer = (FrameLayout) findViewById(R.id.smallPlayContainer);
        smallPlayLayout = (RelativeLayout) findViewById(R.id.rl_smallPlayContainer);
        smallImage = (ImageView) findViewById(R.id.img_small);
        smallAlbumImage = (ImageView) findViewById(R.id.smallAlbumImage);

        // Inflated without a parent; addHeaderView later places it at adapter position 0, above
        // all comments.
        View headerView = LayoutInflater.from(this).inflate(R.layout.detail_header_item, null);
        commentTitle = (TextView) headerView.findViewById(R.id.tv_comment_title);
        feedTag = (SlantedTextView) headerView.findViewById(R.id.feed_tag);
        this.commentAdapter = new CommentDetailAdpter();
        this.commentAdapter.setHasStableIds(true);
        vipIcon = (ImageView) headerView.findViewById(R.id.iv_v_icon);
        this.contentLayout = (RelativeLayout) headerView.findViewById(R.id.rlContent);
        this.detailList = (RecyclerView) findViewById(R.id.rv_detail_list);
        this.detailList.setAdapter(commentAdapter);
        this.commentAdapter.addHeaderView(headerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.detailList.setLayoutManager(layoutManager);
        ProgressBarUtils.setProgressColor(this,R.color.color_FFDD00,loadingBar);
        userIcon = (ImageView) headerView.findViewById(R.id.iv_user_icon);
        userNickname = (TextView) headerView.findViewById(R.id.tv_user_nickname);
        contentText = (TextView) headerView.findViewById(R.id.tv_content);
        videoCard = headerView.findViewById(R.id.card);
        videoCard.setVisibility(View.INVISIBLE);
        videoContainer = (FrameLayout) headerView.findViewById(R.id.layoutContainer);
        videoBox = (RelativeLayout) headerView.findViewById(R.id.layBox);
        albumLayout = headerView.findViewById(R.id.album_layout);
        albumImage = (ImageView) headerView.findViewById(R.id.albumImage);
        albumImage.setOnClickListener(this);
        imageGrid = (RecyclerView) headerView.findViewById(R.id.gv_image);
        imageGrid.setNestedScrollingEnabled(false);
        playCounterLayout = (RelativeLayout) headerView.findViewById(R.id.rl_play_counter);
        blurImage = (ImageView) headerView.findViewById(R.id.imgVague);
        playIcon = (ImageView) headerView.findViewById(R.id.imgPlay);
        playIcon.setVisibility(View.GONE);
        topicText = (TextView) headerView.findViewById(R.id.tvTopic);
        topicText.setVisibility(View.GONE);
        topicText.setOnClickListener(this);
        // Installed through setEmptyView when a load returns no comments; its height is fixed at
        // 300 dp.
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(this, 300.0F)));
        ImageView emptyIcon = (ImageView) emptyView.findViewById(R.id.iv_icon);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.tv_empty_notice);
        emptyIcon.setImageResource(R.mipmap.no_comment_icon);
        emptyText.setText(StringUtils.getString(R.string.no_comment));
        // Binding here, after every header view has been looked up and before loadFeedData, lets a
        // bean from the intent appear at once.
        if (feed != null) {
            bindFeed(feed);
        }
        downloadLayout = (RelativeLayout) findViewById(R.id.rl_download);
        downloadProgress = (BGAProgressBar) findViewById(R.id.progress);
        downloadTip = (TextView) findViewById(R.id.tv_download_tip);
        downloadProgress.setProgress(0);
        overburdenLayout = (RelativeLayout) findViewById(R.id.rl_overburden);
        //触摸头部，收键盘
        overburdenLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeybordUtils.hideKeyboard(replyInput, DetailActivity.this);
                // Consuming the touch keeps it from reaching the list beneath the overlay.
                return true;
            }
        });
        commentInputLayout= (LinearLayout) findViewById(R.id.ly_comment);
        commentInputLayout.setVisibility(View.GONE);
        // replyInput is also the view handed to every hideKeyboard call, and its text is what
        // onCommentSent copies into the local comment.
        replyInput = (EditText) findViewById(R.id.et_input);
        replySendButton = (TextView) findViewById(R.id.tv_send);
        replySendButton.setOnClickListener(this);
        replyInput.addTextChangedListener(commentTextWatcher);

        commentInput = (EditText) findViewById(R.id.et_input2);
        commentSendButton = (TextView) findViewById(R.id.tv_send2);
        commentSendButton.setOnClickListener(this);
        commentInput.addTextChangedListener(commentTextWatcherTwo);


        setupKeyboardListener();

        // Only records the scroll state; switching the player is done by the separate listener
        // from setupScrollListener.
        detailList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
            }
        });

        guideCommentIcon = (ImageView) findViewById(R.id.iv_guide_comment);

    }


    /**
     * Reloads the post, whose result arrives in onFeedRefreshed. Does nothing while feed is still
     * unknown.
     */
    private void refreshFeed() {
        if (feed != null) {
            presenter.refreshFeedDetail(feed.getId(), Preferences.getUserId());
        }
    }

    /**
     * Returns the player from full screen to portrait. It makes sure a receiver group exists,
     * removes the gesture cover added for full screen, hides the top bars again, and reattaches
     * the player to the small window if that is showing or to the header container otherwise. Only
     * the header branch resumes a paused player.
     */
    private void switchToNormalPlayer() {
        if (receiverGroup == null) {
            receiverGroup = ReceiverGroupManager.getInstance().getReceiverGroup(this);
            receiverGroup.getGroupValue().putBoolean("network_resource", true);
            AssistPlayer.getInstance().setReceiverGroup(receiverGroup, "detail", this);
        }
        receiverGroup.removeReceiver("gesture_cover");
        receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
        receiverGroup.getGroupValue().putBoolean("complete_top_enable", false);
        if (smallPlayContainer.getVisibility() == View.VISIBLE) {
            AssistPlayer.getInstance().play(smallPlayContainer, null, "play_small");
        } else {
            AssistPlayer.getInstance().play(videoContainer, null, "play_normal");
            if (AssistPlayer.getInstance().getState() == BaseInternalPlayer.STATE_PAUSED) {
                AssistPlayer.getInstance().resume();
            }
        }
    }

    /**
     * Moves the player into the full-screen container on a black background, adds the gesture
     * cover, shows the top bars and resumes playback if it was paused. Called from
     * onConfigurationChanged on landscape.
     */
    private void switchToFullscreenPlayer() {
        if (receiverGroup == null) {
            receiverGroup = ReceiverGroupManager.getInstance().getReceiverGroup(this);
            receiverGroup.getGroupValue().putBoolean("network_resource", true);
            AssistPlayer.getInstance().setReceiverGroup(receiverGroup, "detail", this);
        }
        listPlayContainer.setBackgroundResource(R.color.black);
        receiverGroup.addReceiver("gesture_cover", new GestureCover(this));
        receiverGroup.getGroupValue().putBoolean("controller_top_enable", true);
        receiverGroup.getGroupValue().putBoolean("complete_top_enable", true);
        AssistPlayer.getInstance().play(listPlayContainer, null, "play_normal");
        if (AssistPlayer.getInstance().getState() == BaseInternalPlayer.STATE_PAUSED) {
            AssistPlayer.getInstance().resume();
        }
    }

    /**
     * Hides the comment guide icon and drops both handler references.
     */
    final void hideGuide() {
        guideCommentIcon.setVisibility(View.GONE);
        guideShown = false;
        scrollHandler = null;
        delayHandler = null;
    }


    /**
     * Sizes a wide video box to fill screenWidth at the video's aspect ratio. For example,
     * screenWidth 1080 and a 1920 x 1080 video give 1080 x 607 (1080 * 1080 / 1920). Unknown sizes
     * (0) fall back to 16:9, which is also 1080 x 607. The small window gets half of both sides,
     * here 540 x 303.
     */
    private void sizeVideoLayout(RelativeLayout layout, int videoWidth, int videoHeight) {
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        if (videoWidth > 0 && videoHeight > 0) {
            // Multiplying before dividing keeps integer division from truncating the ratio itself
            // to 0.
            layoutParams.height = screenWidth * videoHeight / videoWidth;
            layoutParams.width = screenWidth;
        } else {
            layoutParams.width = screenWidth;
            layoutParams.height = screenWidth * 9 / 16;
        }

        layout.setLayoutParams(layoutParams);

        smallPlayLayout.getLayoutParams().height = layoutParams.height / 2;
        smallPlayLayout.getLayoutParams().width = layoutParams.width / 2;
    }

    /**
     * Sizes the box for portrait, square or unknown-size videos, capping the height at 1.2 x
     * screenWidth. A height-to-width ratio under 1.2 fits the width, so screen 1080 and a 1080 x
     * 1080 video give 1080 x 1080. Taller videos get height 1296 (1080 * 1.2). In full-width mode
     * the box stays 1080 wide, the cover shrinks to 1296 * 720 / 1280 = 729 for a 720 x 1280
     * video, and a blurred copy fills the sides. Otherwise the box itself is 729 wide.
     */
    private void sizeVideoLayoutWithCover(RelativeLayout layout, int videoWidth, int videoHeight, boolean fullWidth, FeedListBean.VideoInfo videoInfo) {
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();

        if (videoWidth > 0 && videoHeight > 0) {
            int newHeight = (int) (screenWidth * 1.2);
            int newWidth = newHeight * videoWidth / videoHeight;
            layoutParams.width = newWidth;
            newHeight = (int) (screenWidth * 1.2);
            newWidth = screenWidth;

            // The double division keeps fractions: 1280 / 720 = 1.78 takes the capped branch,
            // while 1000 / 900 = 1.11 does not.
            if ((double) videoHeight / (double) videoWidth < 1.2) {
                layoutParams.height = screenWidth * videoHeight / videoWidth;
                layoutParams.width = screenWidth;

            } else {
                layoutParams.height = newHeight;

                if (fullWidth) {
                    layoutParams.width = newWidth;

                    blurImage.setVisibility(View.VISIBLE);

                    // The cover's width follows the video's ratio at the capped height; the small
                    // window below uses this width, not the full box width.
                    int albumWidth = albumImage.getLayoutParams().width = newHeight * videoWidth / videoHeight;

                    if (!ActivityUtils.isActivityDestroyed(this)) {
                        if (!TextUtils.isEmpty(videoInfo.getFirstpic()))
                            Glide.with(this).setDefaultRequestOptions(new RequestOptions().error(R.mipmap.default_icon).override(100, 100).diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.mipmap.default_icon))
                                    .load("" + videoInfo.getFirstpic())
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                                    .into(blurImage);
                        else
                            Glide.with(this).setDefaultRequestOptions(new RequestOptions().error(R.mipmap.default_icon).override(100, 100).diskCacheStrategy(DiskCacheStrategy.ALL).
                                    placeholder(R.mipmap.default_icon))
                                    .load("" + videoInfo.getVideourl())
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                                    .into(blurImage);
                    }

                    smallPlayLayout.getLayoutParams().height = newHeight / 2;
                    smallPlayLayout.getLayoutParams().width = albumWidth / 2;

                } else {
                    layoutParams.width = newHeight * videoWidth / videoHeight;
                }

            }
        } else {
            // Unknown sizes get the capped height with a 10:16 width, e.g. 1296 x 810 on a 1080
            // screen, on a black background.
            int newHeight = (int) (screenWidth * 1.2);
            int newWidth = (int) (screenWidth * 1.2);
            layoutParams.height = newHeight;
            layoutParams.width = newWidth * 10 / 16;

            videoContainer.setBackgroundColor(Color.BLACK);
        }

        layout.setLayoutParams(layoutParams);

        // With known sizes in full-width mode this step leaves the small window alone; the tall
        // branch has already sized it. Every other case halves the box, e.g. 648 x 405 for the
        // unknown-size box above.
        if (videoWidth > 0 && videoHeight > 0 && fullWidth) {

        } else {
            smallPlayLayout.getLayoutParams().height = layoutParams.height / 2;
            smallPlayLayout.getLayoutParams().width = layoutParams.width / 2;
        }
    }

    /**
     * Shares one post through Umeng's ShareAction as a web link with a title, a description and a
     * thumbnail; fromWhere 0 comes from the share dialog and 1 from the player. The share event
     * upload, the server share count and the local count increment all happen before the
     * permission check below, so they are recorded even when that check ends the share early.
     */
    private void shareFeed(SHARE_MEDIA shareMedia, FeedListBean feed, int fromWhere) {
        if (feed == null) {
            return;
        }
        ShareHelper.uploadShareEvent(shareMedia, feed,fromWhere, this);
        presenter.addShareCount(feed.getId());
        // The local count rises only when it is a plain number, e.g. "7" becomes "8". The label is
        // refreshed from this.feed, which is the same object every caller here passes in.
        if (StringUtils.isNumber(feed.getSharecount())) {
            int count = Integer.valueOf(feed.getSharecount()) + 1;
            feed.setSharecount(count + "");
            shareCount.setText(NumberUtils.formatCount(this.feed.getSharecount()));
        }
        UMWeb web = new UMWeb(ShareHelper.getShareUrl(feed));
        // The title is the post text. When there is none, it is the share_title format filled with
        // the author's nickname, or with an empty string if there is no author.
        web.setTitle(TextUtils.isEmpty(feed.getContent()) ? StringUtils.getFormattedString(R.string.share_title, new Object[]{feed.getUserInfo() != null ? feed.getUserInfo().getNickname() : ""}) : "" + feed.getContent());
        // For QQ and WEIXIN inside TimeUtils' time range, num picks share_description_one when it
        // is 0 and share_description_two otherwise; every other case uses share_description.
        int num = RandomUtils.nextInt(2);
        web.setDescription(shareMedia == SHARE_MEDIA.QQ || shareMedia == SHARE_MEDIA.WEIXIN ? (TimeUtils.isInTimeRange() ? StringUtils.getString(num == 0 ? R.string.share_description_one : R.string.share_description_two) : StringUtils.getString(R.string.share_description)) : StringUtils.getString(R.string.share_description));

        UMImage image = null;
        // Thumbnail by category: 1 uses the video's first frame and 2 the first image URL, while
        // 0, other values and missing pictures fall back to the bundled share_default_icon bitmap.
        // This category numbering (1 video, 2 image) differs from contentType (1 image, 2 video).
        switch (feed.getCategory()) {
            case 0:
                // Every fallback to the bundled bitmap runs checkSharePermission first; true means
                // a permission request was started, and the share stops here.
                if (checkSharePermission(shareMedia)) {
                    return;
                }
                image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.share_default_icon));
                break;
            case 1:
                if (feed.getVideos() != null && feed.getVideos().size() > 0 && !TextUtils.isEmpty(feed.getVideos().get(0).getFirstpic())) {
                    image = new UMImage(this, feed.getVideos().get(0).getFirstpic());
                } else {
                    if (checkSharePermission(shareMedia)) {
                        return;
                    }
                    image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.share_default_icon));
                }
                break;
            case 2:
                if (feed.getImglist() != null && feed.getImglist().size() > 0 && !TextUtils.isEmpty(feed.getImglist().get(0).getUrl())) {
                    image = new UMImage(this, feed.getImglist().get(0).getUrl());
                } else {
                    if (checkSharePermission(shareMedia)) {
                        return;
                    }
                    image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.share_default_icon));
                }
                break;
            default:
                if (checkSharePermission(shareMedia)) {
                    return;
                }
                image=new UMImage(this,BitmapFactory.decodeResource(getResources(),R.mipmap.share_default_icon));
                break;
        }
        web.setThumb(image);
        new ShareAction(this).setPlatform(shareMedia)
                .withMedia(web)
                .setCallback(shareListener)
                .share();
    }

    /**
     * Built on the main thread, so progress messages sent from load_video's background thread are
     * applied to the progress bar on the UI thread; arg1 carries the percentage.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                downloadProgress.setProgress(msg.arg1);
            }
        }

    };


    /**
     * Downloads the watermark video URL into DCIM/Camera/<videoId>d.mp4 on a background thread and
     * reports progress. Back on the UI thread it shows the result, deletes the partial file after
     * a failure, and hands a successful file on for the media store. The same path is checked
     * before each new download, so a saved video is not fetched twice.
     */
    private class load_video extends AsyncTask<String, String, Void> {
        /**
         * totalBytes is the Content-Length, which is -1 when unknown; downloadedBytes accumulates
         * the bytes read; failed records any exception for onPostExecute.
         */
        int totalBytes;
        int downloadedBytes;
        String videoId;
        boolean failed;

        public load_video(String vidId) {
            videoId = vidId;
        }

        @Override
        protected Void doInBackground(String... strings) {
            URLConnection connection = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(strings[0]);
                connection = url.openConnection();
                connection.connect();
                // When the server gives no length this is -1, and no progress messages are sent,
                // only the final result.
                totalBytes = connection.getContentLength();

                input = new BufferedInputStream(url.openStream(),
                        8192);


                // The Camera folder under DCIM is created when it is missing, so the
                // FileOutputStream below can be opened.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/");
                if (!file.isDirectory()) {
                    file.mkdirs();
                }
                output = new FileOutputStream(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + videoId + "d.mp4");

                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    downloadedBytes += count;
                    if (totalBytes > 0) {
                        // Percentage done, with the multiplication done in long so that large
                        // files do not overflow int; 30,000,000 bytes * 100 would already exceed
                        // 2^31 - 1. For example, 1,500,000 of 3,000,000 bytes gives 50.
                        int progress = (int) (downloadedBytes * 100L / totalBytes);
                        progressHandler.obtainMessage(0, progress, 0).sendToTarget();
                    }
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                // Any failure, from the network or from storage, is flagged instead of thrown; the
                // streams are still closed in finally.
                failed = true;
            } finally {
                ImageUtils.closeQuietly(output);
                ImageUtils.closeQuietly(input);
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            downloadTip.setText(failed ? "保存失败" : "保存成功");
            // The result text stays visible for 800 ms before the overlay hides.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadLayout.setVisibility(View.GONE);
                }
            }, 800);

            if (failed) {
                // A partly written file is removed, so the existence check before a later save
                // does not report it as already saved.
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + videoId + "d.mp4").delete();
                return;
            }
            // Only a completed download reaches this point; its path is handed to
            // AlbumNotifyHelper.insertVideoToMediaStore.
            AlbumNotifyHelper.insertVideoToMediaStore(DetailActivity.this, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + videoId + "d.mp4",0L,0,0,0L);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadLayout.setVisibility(View.VISIBLE);
            downloadTip.setText("正在保存至相册");
        }


    }

    /**
     * Returns true, after starting a storage permission request with code 104, only for QQ shares
     * on API 23 and above when read or write external storage is reported as denied. Every other
     * case returns false and the share goes on. The share is not retried after a grant; the caller
     * just returns.
     */
    Boolean checkSharePermission(SHARE_MEDIA shareMedia) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shareMedia == SHARE_MEDIA.QQ) {
                List<String> permissions = findDeniedPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissions.size() > 0) {
                    PermissionGen.with(this)
                            .addRequestCode(104)
                            .permissions(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .request();
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Share result callbacks; each outcome shows its own toast, and onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         *
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.showToast(StringUtils.getString(R.string.share_success));
        }

        /**
         * @descrption 分享失败的回调
         *
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showToast(StringUtils.getString(R.string.share_fail));
        }

        /**
         * @descrption 分享取消的回调
         *
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.showToast(StringUtils.getString(R.string.cancel_share));
        }
    };

    /**
     * Handles the share dialog's items. The share rows call shareFeed with fromWhere 0, and every
     * click dismisses the dialog at the end.
     */
    View.OnClickListener shareDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.rl_share_friend_circle:
                    shareFeed(SHARE_MEDIA.WEIXIN_CIRCLE, feed, 0);
                    break;
                case R.id.rl_share_wechat:
                    shareFeed(SHARE_MEDIA.WEIXIN, feed, 0);
                    break;
                case R.id.rl_share_qq:
                    shareFeed(SHARE_MEDIA.QQ, feed, 0);
                    break;
                case R.id.rl_share_sina:
                    shareFeed(SHARE_MEDIA.SINA, feed, 0);
                    break;
                // Saving a video: on API 23 and above only the storage permission request (code
                // 101) starts here, and permissionSuccess repeats the checks below; older versions
                // check right away.
                case R.id.rl_download:
                    if (feed != null && feed.getVideos() != null && feed.getVideos().size() > 0) {
                        FeedListBean.VideoInfo videoInfo = feed.getVideos().get(0);
                        if (videoInfo != null) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                PermissionGen.with(DetailActivity.this)
                                        .addRequestCode(101)
                                        .permissions(
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .request();
                            } else {
                                File downloadFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + videoInfo.getId() + "d.mp4");
                                // An existing file at the target path counts as already saved.
                                // Otherwise a non-empty watermark URL starts load_video, and
                                // without one nothing happens.
                                if (downloadFile.exists()) {
                                    ToastUtils.showToast("已成功保存到相册");
                                } else if (!TextUtils.isEmpty(videoInfo.getWatermark())) {
                                    new load_video(String.valueOf(videoInfo.getId())).execute(videoInfo.getWatermark());

                                }
                            }

                        }
                    }
                    break;

            }

            shareDialog.dismiss();
        }
    };

    /**
     * Ties the floating input bar to the soft keyboard: the bar shows with the blocking overlay
     * while the keyboard is up and hides with it afterwards. On Lollipop and above the bar is
     * lifted by a bottom margin equal to the keyboard height, which is reset to 0 on hide. Each
     * hide is logged as keyboard_down.
     */
    void setupKeyboardListener() {
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {

                commentInputLayout.setVisibility(View.VISIBLE);
                overburdenLayout.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) commentInputLayout.getLayoutParams();
                    layoutParams.setMargins(0,0,0,keyboardHeight);
                    commentInputLayout.requestLayout();
                }
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                commentInputLayout.setVisibility(View.GONE);
                overburdenLayout.setVisibility(View.GONE);


                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) commentInputLayout.getLayoutParams();
                    layoutParams.setMargins(0,0,0,0);
                    commentInputLayout.requestLayout();
                }

                UmEventUtils.onEvent(DetailActivity.this,"comment_input","action","keyboard_down");
                if (feed != null) {
                    AppTrackUpload.uploadEvent(feed.getUuid(),Preferences.getUserId(),feed.getId(),
                            "comment_input","action",String.valueOf(System.currentTimeMillis()),"keyboard_down","clk",feed==null?"":feed.getAbtype());
                }
            }
        });
    }

    /**
     * Limits the line breaks in replyInput. When the text captured in beforeTextChanged ends with
     * two newlines or holds more than 9 newlines, the character before the cursor is removed, the
     * text is set again and the cursor moves to the end. updateSendButtons runs after every
     * change.
     */
    TextWatcher commentTextWatcher = new TextWatcher() {

        private int selectionStart;
        private int selectionEnd;
        private CharSequence previousText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = replyInput.getSelectionStart();
            selectionEnd = replyInput.getSelectionEnd();
            // selectionStart > 0 keeps the delete range from starting below 0 when the cursor is
            // at the very beginning.
            if (selectionStart > 0 && (previousText.toString().endsWith("\n\n") || StringUtils.countOccurrences(previousText.toString(), "\n") > 9)) {
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart;
                replyInput.setText(s);
                replyInput.setSelection(s.length());
            }
            updateSendButtons();

        }
    };

    /**
     * Applies the same line limit to commentInput, and additionally switches to the _8 background
     * variant once the text wraps beyond one line.
     */
    TextWatcher commentTextWatcherTwo = new TextWatcher() {

        private int selectionStart;
        private int selectionEnd;
        private CharSequence previousText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = commentInput.getSelectionStart();
            selectionEnd = commentInput.getSelectionEnd();
            if (selectionStart > 0 && (previousText.toString().endsWith("\n\n") || StringUtils.countOccurrences(previousText.toString(), "\n") > 9)) {
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart;
                commentInput.setText(s);
                commentInput.setSelection(s.length());
            }
            if (commentInput.getLineCount()>1){
                commentInput.setBackgroundResource(R.drawable.comment_input_eee9e2_background_8);
            }else{
                commentInput.setBackgroundResource(R.drawable.comment_input_eee9e2_background);
            }

            updateSendButtons();
        }
    };



    /**
     * Moves the header video between the header and the small window as position 0 leaves or
     * enters the visible range; this happens for video posts only. Each call compares the previous
     * range with the current one. If the header was visible and now is not, the player moves to
     * the small window after 10 ms; if it was not visible and now is, the player moves back. For
     * example, a change from 0..3 to 1..4 moves it to the small window, and 1..4 back to 0..3
     * returns it.
     */
    void setupScrollListener() {
        detailList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (contentType != 2) {
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();

                // First callback in video mode: only the range is stored, so no switch happens
                // before a previous range exists.
                if (lastVisiblePosition == 0 && firstVisiblePosition == 0) {
                    firstVisiblePosition = first;
                    lastVisiblePosition = last;
                    for (int i = first; i <= last; i++) {

                    }
                    return;
                }

                // 头部视频滑出屏幕，切到小窗播放
                for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    if (i > last || i < first) {
                        if (i == 0) {
                            // The move is posted on a new main-thread Handler and checks
                            // autoPlayVideo again when it runs, so a suppressed video is not
                            // started in the small window.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!autoPlayVideo) {
                                        return;
                                    }
                                    smallPlayLayout.setVisibility(View.VISIBLE);
                                    smallPlayContainer.setVisibility(View.VISIBLE);

                                    receiverGroup.removeReceiver("gesture_cover");
                                    AssistPlayer.getInstance().play(smallPlayContainer, null, "play_small");
                                    if (AssistPlayer.getInstance().getState() == BaseInternalPlayer.STATE_PAUSED) {
                                        AssistPlayer.getInstance().resume();
                                    }
                                }
                            }, 10);

                        }
                    }
                }

                // 头部视频回到屏幕，切回正常播放
                for (int i = first; i <= last; i++) {
                    if (i > lastVisiblePosition || i < firstVisiblePosition) {
                        if (i == 0) {
                            // With autoplay suppressed the method ends here, before the stored
                            // range is updated.
                            if (!autoPlayVideo) {
                                return;
                            }
                            smallPlayLayout.setVisibility(View.GONE);
                            smallPlayContainer.setVisibility(View.GONE);
                            receiverGroup.removeReceiver("gesture_cover");
                            AssistPlayer.getInstance().play(videoContainer, null, "play_normal");
                            if (AssistPlayer.getInstance().getState() == BaseInternalPlayer.STATE_PAUSED) {
                                AssistPlayer.getInstance().resume();
                            }

                        }
                    }
                }

                // Stored for the comparison on the next call.
                firstVisiblePosition = first;
                lastVisiblePosition = last;
            }
        });
    }

    /**
     * Wires the comment list: tap to reply, the avatar, name and reply-count links, comment likes,
     * long-press copy or report, and paging. The positions the adapter passes in index getData()
     * directly.
     */
    void setupAdapterListeners() {
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Replying needs a logged-in user; otherwise the login page opens.
                if (Preferences.getUserInfo()==null){
                    PageJumpIn.jumpToLogin(DetailActivity.this);
                    return;
                }
                // Depth is a string, and a comment at depth "6" cannot be replied to.
                // onCommentSent gives a reply to a depth-5 comment depth 6, so threads stop there.
                if ("6".equals(((CommentVo) commentAdapter.getData().get(position)).getDepth())){
                    ToastUtils.showToast("评论层数已满");
                    return;
                }
                replyTarget = (CommentVo) commentAdapter.getData().get(position);
                replyInput.setHint("回复@" + replyTarget.getUserNickname());
                UmEventUtils.onEvent(DetailActivity.this,"comment_input","action","keyboard_up");
                AppTrackUpload.uploadEvent(feed==null?"":feed.getUuid(),Preferences.getUserId(),feed==null?"":feed.getId(),
                        "comment_input","action",String.valueOf(System.currentTimeMillis()),"keyboard_up","clk",feed==null?"":feed.getAbtype());

                // Attachments are dropped so the reply starts with text only, and
                // updateSendButtons switches to the reply bar before the keyboard opens.
                selectedImagePaths.clear();
                selectedMedia.clear();
                commentPictureAdapter.setNewData(null);
                updateSendButtons();
                focusCommentInput();
            }
        });
        commentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.img_head:
                    case R.id.tv_name:
                        // A comment without a user id does not open a profile.
                        if (TextUtils.isEmpty(((CommentVo) commentAdapter.getData().get(position)).getUserId())) {
                            return;
                        }
                        UserInfo userInfo = new UserInfo();
                        userInfo.setAvatar(((CommentVo) commentAdapter.getData().get(position)).getUserAvatar());
                        userInfo.setId(((CommentVo) commentAdapter.getData().get(position)).getUserId());
                        userInfo.setNickname(((CommentVo) commentAdapter.getData().get(position)).getUserNickname());
                        UmEventUtils.onEvent(DetailActivity.this,"other_profile","enter","detail_comment");
                        AppTrackUpload.uploadEvent(feed==null?"":feed.getUuid(),Preferences.getUserId(),feed==null?"":feed.getId(),
                                "other_profile","enter",String.valueOf(System.currentTimeMillis()),"detail_comment","clk",
                                feed==null?"":feed.getAbtype());

                        if (userInfo != null) {
                            jumpingToOtherPage = true;
                            PageJumpIn.jumpToPersonalCenter(DetailActivity.this, userInfo);
                        }
                        break;
                    case R.id.tv_reply_ount:
                        UmEventUtils.onEvent(DetailActivity.this,"comment_detail","enter","detail");
                        AppTrackUpload.uploadEvent(feed==null?"":feed.getUuid(),Preferences.getUserId(),
                                ((CommentVo) commentAdapter.getData().get(position)).getCommentId(),"comment_detail","enter",
                                String.valueOf(System.currentTimeMillis()),"detail","clk",feed==null?"":feed.getAbtype());
                        // Opens the thread from its root: a reply's rootCommentId, or the
                        // comment's own id when it is top-level.
                        String threadRootId =((CommentVo) commentAdapter.getData().get(position)).getRootCommentId();
                        if (TextUtils.isEmpty(threadRootId)){
                            threadRootId=((CommentVo) commentAdapter.getData().get(position)).getCommentId();
                        }
                        // returnFromComment makes onRestart reload the first page on the way back.
                        returnFromComment = true;
                        jumpingToOtherPage = true;
                        PageJumpIn.toCommentDetail(DetailActivity.this, feedId,
                                threadRootId);
                        break;
                }
            }
        });
        // Comment like and unlike from the adapter. Both log the same event and call the presenter
        // only for a non-null comment.
        commentAdapter.setOnClickPraise(new CommentDetailAdpter.OnClickPraise() {
            @Override
            public void onPraise(CommentVo commentVo) {
                UmEventUtils.onEvent(DetailActivity.this,"digg_comment","page","comment_detail");
                if (commentVo!=null){
                    AppTrackUpload.uploadEvent("",Preferences.getUserId(),""+commentVo.getCommentId(),
                            "digg_comment","page",String.valueOf(System.currentTimeMillis()),"comment_detail","clk",feed==null?"":feed.getAbtype());
                    presenter.likeComment(feedId,commentVo.getCommentId());
                }
            }

            @Override
            public void onCancelPraise(CommentVo commentVo) {
                UmEventUtils.onEvent(DetailActivity.this,"digg_comment","page","comment_detail");
                if (commentVo!=null){
                    AppTrackUpload.uploadEvent("",Preferences.getUserId(),""+commentVo.getCommentId(),
                            "digg_comment","page",String.valueOf(System.currentTimeMillis()),"comment_detail","clk",feed==null?"":feed.getAbtype());
                    presenter.cancelLikeComment(feedId,commentVo.getCommentId());
                }

            }
        });
        commentAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {

                // The menu depends on owner and content. The user's own comment with text offers
                // only copy, and their own comment without text shows no menu. Other users'
                // comments get report alone, or copy and report.
                final String[] items;
                if (commentAdapter.getData().size()>0 && ((CommentVo) commentAdapter.getData().get(position)).getUserId()!=null &&
                        ((CommentVo) commentAdapter.getData().get(position)).getUserId().equals(Preferences.getUserId())){
                   if (TextUtils.isEmpty(((CommentVo) commentAdapter.getData().get(position)).getContent())){
                       return false;
                   }
                    items=new String[]{"复制"};

                }else{
                    if (TextUtils.isEmpty(((CommentVo) commentAdapter.getData().get(position)).getContent())){
                        items=new String[]{"举报"};
                    }else{
                        items=new String[]{"复制","举报"};
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        longPressDialog.dismiss();
                        if (commentAdapter.getData().size()>0){
                            switch (which){
                                // Case 0 copies only when the first item is copy. Otherwise it
                                // falls through to case 1, so the single report item of a
                                // text-less comment still reports.
                                case 0:
                                    if (items[0].equals("复制")){
                                        ToastUtils.showToast("复制成功");
                                        ((ClipboardManager)getSystemService(CLIPBOARD_SERVICE)).setText(((CommentVo) commentAdapter.getData().get(position)).getContent());
                                        return;
                                    }
                                case 1:
                                    presenter.reportComment(feedId, ((CommentVo) commentAdapter.getData().get(position)).getCommentId());
                                    return;
                            }

                        }

                    }
                });
                longPressDialog = builder.create();
                longPressDialog = builder.show();

                return false;
            }
        });
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Incremented before the request; onLoadMoreFailed reverts it if the load fails.
                commentPage++;
                presenter.loadComments(feedId, commentPage + "");
            }
        }, detailList);
    }

    /**
     * Extends the base onFinishPage. When the home screen is not in the task, a video is stopped
     * and home is started, so leaving a page opened from a push or a link lands there. Otherwise
     * the video is stopped unless the page was opened from a feed item or a comment entry. A
     * cleared playOnResume stops the player in every case.
     */
    @Override
    public void onFinishPage() {
        super.onFinishPage();
        if (!ActivityUtils.isActivityExist(this, HomeNewActivity.class)) {
            if (contentType==2){
                AssistPlayer.getInstance().stop();
            }
            startActivity(new Intent(this, HomeNewActivity.class));


        }else{
            if (!"TYPE_FEED_ITEM".equals(formId)&&!"TYPE_FEED_COMMENT".equals(formId)&&contentType==2){
                AssistPlayer.getInstance().stop();
            }

        }
        if (!playOnResume){
            AssistPlayer.getInstance().stop();
        }
    }


    /**
     * Focuses the input that matches the mode, replyInput while replyTarget is set and
     * commentInput otherwise, and opens the keyboard on it; the keyboard listener then shows the
     * floating bar.
     */
    void focusCommentInput() {
        EditText editText;
        if (replyTarget != null) {
            replyInput.setFocusable(true);
            replyInput.setFocusableInTouchMode(true);
            replyInput.requestFocus();
            editText = replyInput;
        } else {
            commentInput.setFocusable(true);
            commentInput.setFocusableInTouchMode(true);
            commentInput.requestFocus();
            editText = commentInput;
        }
        KeybordUtils.showKeyboard(editText, this);
    }

    /**
     * Takes picker results (CHOOSE_REQUEST) when the result is RESULT_OK. The first item's MIME
     * type decides: images replace both attachment lists, while a video replaces them with its
     * single path. The input is then focused again. updateSendButtons runs for any OK result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        if (selectList.get(0).getMimeType() == PictureMimeType.ofImage()) {
                            selectedMedia = selectList;
                            selectedImagePaths.clear();
                            for (int i = 0; i < selectList.size(); i++) {
                                // GIFs keep their original path, and other images use the
                                // compressed file produced by compress(true).
                                if (PictureMimeType.isImageGif(selectList.get(i).getPath())) {
                                    selectedImagePaths.add(selectList.get(i).getPath());
                                } else {
                                    selectedImagePaths.add(selectList.get(i).getCompressPath());
                                }
                            }
                            commentPictureAdapter.setPaths(selectedImagePaths, true);
                        } else {
                            // Only the first selected item is used for a video, and maxVideoCount
                            // already limits the picker to 1.
                            selectedVideoPath = selectList.get(0).getPath();
                            selectedImagePaths.clear();
                            selectedImagePaths.add(selectedVideoPath);

                            commentPictureAdapter.setPaths(selectedImagePaths, false);

                        }
                        focusCommentInput();
                    }
                    break;
            }
            updateSendButtons();
        }
    }

    /**
     * After coming back from the comment detail page, the first comment page is reloaded once.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (returnFromComment) {
            commentPage = 0;
            presenter.loadComments(feedId, commentPage + "");
            returnFromComment = false;
        }
    }

    /**
     * Restores state when the page returns. The retry bar follows
     * CommentPublishService.publishFailed, and the input is refocused after 10 ms when attachments
     * are pending, such as after the picker. For video posts the listener and receiver group are
     * reinstalled and playback is resumed or restarted. The image grid is redrawn once after a
     * pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (CommentPublishService.publishFailed) {
            commentFailLayout.setVisibility(View.VISIBLE);
        } else {
            commentFailLayout.setVisibility(View.GONE);
        }
        if (selectedImagePaths.size() > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    focusCommentInput();
                }
            },10);

        }
        if (contentType == 2) {
            if (feed != null && feed.getVideos() != null && feed.getVideos().size() > 0) {
                portraitReturnPending = false;
                AssistPlayer.getInstance().addOnReceiverEventListener(this);
                receiverGroup.getGroupValue().putBoolean("screen_switch_enable", true);
                receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
                receiverGroup.getGroupValue().putBoolean("complete_top_enable", false);
                AssistPlayer.getInstance().setReceiverGroup(receiverGroup, "detail", this);

                DataSource dataSource = new DataSource(feed.getVideos().get(0).getVideourl());
                dataSource.setTitle("");
                boolean isDiffSource = false;

                DataSource currentSource = AssistPlayer.getInstance().getDataSource();
                if (currentSource != null && !currentSource.getData().equals(dataSource.getData())) {
                    isDiffSource = true;
                }

                // temp is the source passed to play. If the player reports a playback state on the
                // same URL, a paused player is resumed when no other page was opened and restarted
                // with dataSource when one was; in any other playback state temp stays null and
                // the player is only reattached. With a different URL, or outside playback, temp
                // is dataSource.
                DataSource temp = null;
                if (AssistPlayer.getInstance().isInPlaybackState() && !isDiffSource) {
                    if (AssistPlayer.getInstance().getState() == BaseInternalPlayer.STATE_PAUSED) {
                        if (!jumpingToOtherPage) {
                            AssistPlayer.getInstance().resume();
                        } else {
                            temp = dataSource;
                        }
                    }
                } else {
                    temp = dataSource;
                }

                jumpingToOtherPage = false;

                receiverGroup.getGroupValue().putObject("data_source", dataSource);
                // With autoplay suppressed nothing is attached and the method returns, which also
                // skips the image grid redraw below until a later resume.
                if (!autoPlayVideo) {
                    return;
                }

                // The small window is used if it was showing when the page was left.
                if (smallPlayContainer.getVisibility() == View.VISIBLE) {
                    AssistPlayer.getInstance().play(smallPlayContainer, temp, "play_small");
                } else {
                    AssistPlayer.getInstance().play(videoContainer, temp, "play_normal");
                }

            }
        }


        // One redraw after each pause, then the flag is cleared.
        if (needsRefresh && imageGrid.getVisibility()==View.VISIBLE &&imageGrid.getAdapter()!=null){

            imageGrid.getAdapter().notifyDataSetChanged();
            needsRefresh=false;
        }


    }

    /**
     * Marks the image grid for a redraw, unregisters from the player's events, and pauses the
     * shared player whenever it has a data source.
     */
    @Override
    protected void onPause() {
        super.onPause();
        needsRefresh=true;
        AssistPlayer.getInstance().removeOnReceiverEventListener(this);
        if (AssistPlayer.getInstance().getDataSource() != null) AssistPlayer.getInstance().pause();

    }

    /**
     * Logs a detail_show event labelled by category (0 words, 1 video, 2 image; any other category
     * logs nothing), and unregisters the receiver listener for video posts.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (feed!=null){
            switch (feed.getCategory()){
                case 0:
                    UmEventUtils.onEvent(this,"detail_show","show","show_words");
                    AppTrackUpload.uploadEvent(feed==null?"":feed.getUuid(),Preferences.getUserId(),feed.getId(),
                            "detail_show","show",String.valueOf(System.currentTimeMillis()),"show_words","exp",feed==null?"":feed.getAbtype());
                    break;
                case 1:
                    UmEventUtils.onEvent(this,"detail_show","show","show_video");
                    AppTrackUpload.uploadEvent(feed==null?"":feed.getUuid(),Preferences.getUserId(),feed.getId(),
                            "detail_show","show",String.valueOf(System.currentTimeMillis()),"show_video","exp",feed==null?"":feed.getAbtype());

                    break;
                case 2:
                    UmEventUtils.onEvent(this,"detail_show","show","show_image");
                    AppTrackUpload.uploadEvent(feed==null?"":feed.getUuid(),Preferences.getUserId(),feed.getId(),
                            "detail_show","show",String.valueOf(System.currentTimeMillis()),"show_image","exp",feed==null?"":feed.getAbtype());

                    break;
            }
        }
        if (contentType == 2) AssistPlayer.getInstance().removeOnReceiverEventListener(this);
    }

    /**
     * Reacts to publish results. A TYPE_COMMENT_SUCCESS whose data equals this feedId reloads the
     * first comment page, sets both scroll flags so onCommentsLoaded jumps to the comments,
     * increases the local count and posts FeedCommentEvent; success events for other posts are
     * ignored. TYPE_COMMENT_FAIL shows the retry bar.
     */
    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event.type.equals("TYPE_COMMENT_SUCCESS")) {
            if (event.data != null && event.data.equals(this.feedId)) {

                scrollToCommentsOnLoad = true;
                commentPage = 0;
                presenter.loadComments(feedId, commentPage + "");
                // Set after loadComments is called, so onCommentsLoaded sees it only if the
                // response arrives after this method returns.
                scrollToTopOnLoad=true;
                if (StringUtils.isNumber(feed.getCommentcount())) {
                    int count = Integer.valueOf(feed.getCommentcount()) + 1;
                    feed.setCommentcount(count + "");
                    commentCount.setText(NumberUtils.formatCount(feed.getCommentcount()));
                }
                EventBus.getDefault().post(new FeedCommentEvent(feed.getId()));
            }

        } else if (event.type.equals("TYPE_COMMENT_FAIL")) {
            commentFailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the list with a fresh first page: hot comments first, marked through
     * setDividerState with their count, then the regular ones. An empty result installs the empty
     * view and hides the title; a null result installs it too but shows the title. Fewer than 20
     * entries end load-more and allow over-scroll drag, while 20 or more keep paging on. A pending
     * scroll request is then carried out once.
     */
    @Override
    public void onCommentsLoaded(final CommentDetailList  comments) {
        if (comments != null) {
            hotComments = comments.getHotComments();
            List<CommentVo> remains = comments.getComments();
            if ((hotComments == null || hotComments.size() == 0) && (remains == null || remains.size() == 0)) {
                commentAdapter.setHeaderAndEmpty(true);
                commentAdapter.setEmptyView(emptyView);
                commentTitle.setVisibility(View.GONE);
                return;
            }
            commentTitle.setVisibility(View.GONE);
            List<CommentVo> total = new ArrayList<>();
            if (hotComments != null && hotComments.size() > 0) {
                total.addAll(hotComments);
                commentAdapter.setDividerState(true, hotComments.size());
            }
            if (remains != null) {
                total.addAll(remains);
            }
            commentAdapter.setNewData(total);
            if (total.size() < 20) {
                refreshLayout.setEnableOverScrollDrag(true);
                commentAdapter.loadMoreEnd(true);
            }else{
                refreshLayout.setEnableOverScrollDrag(false);
            }
            if (scrollToCommentsOnLoad) {
                // 有热评时滚到热评之后的第一条，否则滚到评论区顶部
                int delayTime=scrollToTopOnLoad?1:100;
                // After a new comment the scroll is posted 1 ms later, otherwise 100 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(DetailActivity.this) {
                            @Override
                            protected int getVerticalSnapPreference() {
                                return SNAP_TO_START;
                            }
                        };
                       // With 3 hot comments the jump lands on list position 4 (header at 0, hot
                       // comments at 1 to 3), the first regular comment. It is skipped while the
                       // user is scrolling.
                       if (scrollToTopOnLoad && hotComments!=null && hotComments.size() > 0) {
                           if (scrollState == RecyclerView.SCROLL_STATE_IDLE)
                               ((LinearLayoutManager) detailList.getLayoutManager()).scrollToPositionWithOffset( hotComments.size()+1,0 );
                       }else{
                           // Otherwise list position 1, the first comment, is smooth-scrolled to
                           // the top edge (SNAP_TO_START).
                           scroller.setTargetPosition(1);
                           detailList.getLayoutManager().startSmoothScroll(scroller);

                       }

                        listAtTop = false;
                        scrollToCommentsOnLoad = false;
                        scrollToTopOnLoad=false;
                    }
                },delayTime);


            }
        } else {
            commentAdapter.setHeaderAndEmpty(true);
            commentAdapter.setEmptyView(emptyView);
            commentTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds a successfully sent comment locally without a reload. The server object is completed
     * with replyInput's text and the stored user, zero likes and zero replies, and for a reply
     * also its root id, depth and the target's name. It is inserted right after the hot comments,
     * or at the top, and scrolled into view if the list is idle; reply mode then ends. Requires
     * feed and a logged-in user.
     */
    @Override
    public void onCommentSent(CommentVo resp) {
        if (resp != null&&resp.getComment() != null) {
            ToastUtils.showToast(StringUtils.getString(R.string.publish_success));
            /* 改变详情贴的评论数 */
            if (StringUtils.isNumber(feed.getCommentcount())) {
                int count = Integer.valueOf(feed.getCommentcount()) + 1;
                feed.setCommentcount(count + "");
                commentCount.setText(NumberUtils.formatCount(feed.getCommentcount()));
            }
            EventBus.getDefault().post(new FeedCommentEvent(feed.getId()));
            CommentVo commentBean=resp.getComment();
            commentBean.setContent(StringUtils.getInputText(replyInput));
            commentBean.setUserNickname(Preferences.getUserInfo().getNickname());
            commentBean.setUserAvatar(Preferences.getUserInfo().getAvatar());
            commentBean.setUserId(Preferences.getUserId());
            commentBean.setLikeCount("0");
            commentBean.setReplyCount("0");
            // Depth is one more than the target's, so a target at "2" gives "3"; a target without
            // depth gives "0", like a top-level comment. The target's reply count grows only if it
            // is a plain number.
            String newDepth = "0";
            if (replyTarget != null) {
                commentBean.setRootCommentId(TextUtils.isEmpty(replyTarget.getRootCommentId())?replyTarget.getCommentId():replyTarget.getRootCommentId());
                newDepth=TextUtils.isEmpty(replyTarget.getDepth())?"0":""+(Integer.valueOf(replyTarget.getDepth())+1);
                if (StringUtils.isNumber(replyTarget.getReplyCount())) {
                    int replyCountAdd = Integer.valueOf(replyTarget.getReplyCount()) + 1;
                    replyTarget.setReplyCount(replyCountAdd + "");
                }
                commentBean.setReply(true);
                commentBean.setReplyUserNickname(replyTarget.getUserNickname());
            }
            commentBean.setDepth(newDepth);
            commentBean.setDt(""+System.currentTimeMillis());
            if (hotComments != null && hotComments.size() > 0) {
                // Data index hotComments.size() is list position size + 1 because of the header,
                // hence the scroll target below.
                commentAdapter.addData(hotComments.size(), commentBean);
                commentAdapter.notifyDataSetChanged();
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE)
                    ((LinearLayoutManager) detailList.getLayoutManager()).scrollToPositionWithOffset(hotComments.size()+1, 0);
            }else
                {
                commentAdapter.addData(0, commentBean);
                commentAdapter.notifyDataSetChanged();
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE)
                    ((LinearLayoutManager) detailList.getLayoutManager()).scrollToPositionWithOffset(1, 0);
            }
            replyTarget = null;
            replyInput.setText("");
            if (commentTitle.getVisibility()==View.VISIBLE){
                commentTitle.setVisibility(View.GONE);
            }

        } else {
            ToastUtils.showToast(StringUtils.getString(R.string.network_error));
        }
    }

    @Override
    public void onRefresh() {
        refreshFeed();
    }

    /**
     * Dispatches every click registered with this listener by view id. Cases that need the post
     * return while it is still null.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_small:
                // Closing the small window moves the player back to the header and pauses it.
                smallPlayLayout.setVisibility(View.GONE);
                smallPlayContainer.setVisibility(View.GONE);
                AssistPlayer.getInstance().play(videoContainer, null, "play_normal");
                AssistPlayer.getInstance().pause();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.albumImage:
                // Only the suppressed-autoplay state reacts: the tap clears it, hides the play
                // icon and plays a fresh source in the header.
                if (feed!=null && !autoPlayVideo && playIcon.getVisibility() == View.VISIBLE) {
                    autoPlayVideo = true;
                    playIcon.setVisibility(View.GONE);

                    UmEventUtils.onEvent(DetailActivity.this,"video_play","page","detail");
                    AppTrackUpload.uploadEvent(feed==null?"":feed.getUuid(),Preferences.getUserId(),feed==null?"":feed.getId(),
                            "video_play","page",String.valueOf(System.currentTimeMillis()),"detail","exp",feed==null?"":feed.getAbtype());

                    if (feed.getVideos() != null && feed.getVideos().size() > 0) {
                        DataSource source = new DataSource(feed.getVideos().get(0).getVideourl());
                        source.setTitle("");
                        AssistPlayer.getInstance().play(videoContainer, source, "play_normal");

                    }
                }
                break;

            case R.id.iv_comment_icon:
                if (feed==null){
                    return;
                }
                UmEventUtils.onEvent(DetailActivity.this,"comment","page","detail");
                AppTrackUpload.uploadEvent(feed==null?"":feed.getUuid(),Preferences.getUserId(),feed==null?"":feed.getId(),
                        "comment","page",String.valueOf(System.currentTimeMillis()),"detail","clk",feed==null?"":feed.getAbtype());
                // Toggles between the first comment (position 1) and the header (position 0),
                // regardless of the scroll state.
                if (listAtTop) {
                    ((LinearLayoutManager) detailList.getLayoutManager()).scrollToPositionWithOffset(1, 0);
                    listAtTop = false;
                } else {
                    ((LinearLayoutManager) detailList.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                    listAtTop = true;
                }

                break;
            case R.id.iv_share_icon:
                if (feed==null){
                    return;
                }
                UmEventUtils.onEvent(DetailActivity.this,"share","page","detail");
                AppTrackUpload.uploadEvent(feed==null?"":feed.getUuid(),Preferences.getUserId(),feed==null?"":feed.getId(),
                        "share","page",String.valueOf(System.currentTimeMillis()),"detail","clk",feed==null?"":feed.getAbtype());

                if (feed != null){
                    // shareDialog is kept so that shareDialogListener can dismiss it after any
                    // choice.
                    shareDialog = DialogManager.showShareDialog(this,feed, feed != null && feed.getVideos() != null && feed.getVideos().size() > 0 ? true : false,true, shareDialogListener);
            }

                break;
            case R.id.iv_user_icon:
            case R.id.tv_user_nickname:
                if (feed==null){
                    return;
                }
                UmEventUtils.onEvent(DetailActivity.this,"other_profile","enter","detail_post");
                AppTrackUpload.uploadEvent(feed==null?"":feed.getUuid(),Preferences.getUserId(),feed==null?"":feed.getId(),
                        "other_profile","enter",String.valueOf(System.currentTimeMillis()),"detail_post","clk",feed==null?"":feed.getAbtype());

                if (feed.getUserInfo() != null) {
                    jumpingToOtherPage = true;
                    PageJumpIn.jumpToPersonalCenter(this, feed.getUserInfo());
                }
                break;
            case R.id.ll_report:
                // Users cannot report their own posts. The reason sent is the text of the tapped
                // dialog row.
                if (Preferences.getUserInfo()!=null&&feed!=null&&feed.getUserInfo()!=null&&Preferences.getUserId().equals(feed.getUserInfo().getId())){
                    ToastUtils.showToast("不可举报自己的发帖");
                    return;
                }
                reportDialog = DialogManager.showReportDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        reportDialog.dismiss();
                        if (feed != null)
                            presenter.reportFeed(feed.getId(), Preferences.getUserId(),((TextView)v).getText().toString());
                    }
                });
                break;
            case R.id.rlPraise:
                if (feed == null) {
                    return;
                }
                UmEventUtils.onEvent(DetailActivity.this,"digg_post","page","detail");
                AppTrackUpload.uploadEvent(feed==null?"":feed.getUuid(),Preferences.getUserId(),feed==null?"":feed.getId(),
                        "digg_post","page",String.valueOf(System.currentTimeMillis()),"detail","clk",feed==null?"":feed.getAbtype());

                // Optimistic toggle: the UI and the bean change first, then the server call and
                // FeedPraiseEvent follow. For example, isLiked 0 and likecount "12" become 1 and
                // "13" with the pink icon, and a second tap returns them to 0 and "12". likecount
                // must be an integer string here, because parseInt throws otherwise.
                int isPraise = feed.getIsLiked();
                //现在的状态
                if (isPraise == 0) {
                    praiseIcon.setVisibility(View.INVISIBLE);
                    praiseAnimIcon.setVisibility(View.VISIBLE);
                    praiseAnimIcon.setImageResource(R.drawable.praise_animation_list);
                    AnimationDrawable animationDrawable = (AnimationDrawable)praiseAnimIcon.getDrawable();
                    animationDrawable.start();
                    praiseAnimIcon.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 480);
                } else {
                    praiseIcon.setVisibility(View.VISIBLE);
                    praiseAnimIcon.setVisibility(View.INVISIBLE);
                }
                feed.setIsLiked(isPraise == 0 ? 1 : 0);
                feed.setLikecount(String.valueOf(isPraise == 0 ? Integer.parseInt(feed.getLikecount()) + 1 : Integer.parseInt(feed.getLikecount()) - 1));
                praiseCount.setText(NumberUtils.formatCount(feed.getLikecount()));
                praiseCount.setTextColor(getResources().getColor(isPraise == 0 ? R.color.color_F25168 : R.color.color_333333));
                praiseIcon.setImageResource(isPraise == 0 ? R.mipmap.b_praise_pressed_icon : R.mipmap.b_praise_normal_icon);

                if (isPraise == 0) {
                    presenter.praiseFeed(feed.getId(), Preferences.getUserId());
                    EventBus.getDefault().post(new FeedPraiseEvent(feed.getId(), true));

                } else {
                    presenter.cancelPraiseFeed(feed.getId(), Preferences.getUserId(), GlobalParams.deviceId);
                    EventBus.getDefault().post(new FeedPraiseEvent(feed.getId(), false));
                }

                break;
            case R.id.tvTopic:
                UmEventUtils.onEvent(DetailActivity.this,"topic_detail","enter","detail");
                AppTrackUpload.uploadEvent(feed==null?"":feed.getUuid(),Preferences.getUserId(),feed==null?"":feed.getId(),
                        "topic_detail","enter",String.valueOf(System.currentTimeMillis()),"detail","clk",feed==null?"":feed.getAbtype());

                jumpingToOtherPage = true;
                // topicText is visible only when the topic has a name, so topic info is expected
                // to be present here.
                PageJumpIn.jumpToTopicDetail(this, feed.getTopicInfo());
                break;
            case R.id.tv_send:
            case R.id.tv_send2:
                // The text comes from the input of the current mode; an empty text without
                // attachments does nothing.
                String input = StringUtils.getInputText(replyTarget != null ? replyInput : commentInput);
                if (TextUtils.isEmpty(input) && selectedImagePaths.size() == 0) {
                    return;
                }
                // Only one publish at a time: while the service is publishing or holds a failed
                // comment, a new send is refused until the retry bar is resolved.
                if (CommentPublishService.publishing || CommentPublishService.publishFailed) {
                    ToastUtils.showToast("评论正在发布中，稍后重试");
                    return;
                }
                CommentPublishBean commentPublishBean = new CommentPublishBean();
                commentPublishBean.setContent(input);
                // Images are sent as a path list, and a video as its single path.
                if (selectedImagePaths.size() > 0) {
                    if (commentPictureAdapter.isPicture) {
                        commentPublishBean.setImgPaths(selectedImagePaths);
                    } else {
                        commentPublishBean.setVideoPath(selectedImagePaths.get(0));
                    }
                }
                commentPublishBean.setFeedId(feedId);
                if (replyTarget != null) {
                    UmEventUtils.onEvent(DetailActivity.this,"comment_reply","page","detail");
                    AppTrackUpload.uploadEvent(feed==null?"":feed.getUuid(),Preferences.getUserId(),replyTarget.getCommentId(),
                            "comment_reply","page",String.valueOf(System.currentTimeMillis()),"detail","clk",feed==null?"":feed.getAbtype());

                    // Replies use target 2 with the target comment id, its thread root (its own id
                    // when it is top-level) and its depth when that is numeric; top-level comments
                    // use target 1.
                    String rootCommentId = TextUtils.isEmpty(replyTarget.getRootCommentId())?replyTarget.getCommentId():replyTarget.getRootCommentId();
                    commentPublishBean.setTarget("2");
                    commentPublishBean.setUserId(Preferences.getUserId());
                    commentPublishBean.setCommentId(replyTarget.getCommentId());
                    if (StringUtils.isNumber(replyTarget.getDepth())) {
                        commentPublishBean.setTargetCommentDepth(Integer.parseInt(replyTarget.getDepth()));
                    }
                    commentPublishBean.setRootCommentId(rootCommentId);

                } else {
                    UmEventUtils.onEvent(DetailActivity.this,"comment_input","action","click_post");
                    AppTrackUpload.uploadEvent(feed==null?"":feed.getUuid(),Preferences.getUserId(),feed==null?"":feed.getId(),
                            "comment_input","action",String.valueOf(System.currentTimeMillis()),"click_post","clk",
                            feed==null?"":feed.getAbtype());
                    commentPublishBean.setTarget("1");
                    commentPublishBean.setUserId(Preferences.getUserId());
                }
                // Publishing happens in CommentPublishService, and handleEvent reacts to the
                // success and failure events. All local input state is cleared right away.
                Intent serviceIntent = new Intent(this, CommentPublishService.class);
                serviceIntent.putExtra("PUBLISH_COMMENT_BEAN", commentPublishBean);
                startService(serviceIntent);

                selectedImagePaths.clear();
                selectedMedia.clear();
                commentPictureAdapter.setNewData(null);
                replyInput.setText("");
                commentInput.setText("");
                updateSendButtons();
                KeybordUtils.hideKeyboard(replyInput, this);
                ToastUtils.showToast("正在发布中");
                break;

            // Opens the top-level comment input after a login check; replyTarget is cleared and
            // the hint is reset.
            case R.id.ll_comment_input:
                if (feed==null){
                    return;
                }
                if (Preferences.getUserInfo()==null){
                    UmEventUtils.onEvent(DetailActivity.this,"login","enter","detail_comment");
                    AppTrackUpload.uploadEvent(feed==null?"":feed.getUuid(),Preferences.getUserId(),feed==null?"":feed.getId(),
                            "login","enter",String.valueOf(System.currentTimeMillis()),"detail_comment","clk",
                            feed==null?"":feed.getAbtype());
                    PageJumpIn.jumpToLogin(this);
                    return;
                }
                UmEventUtils.onEvent(DetailActivity.this,"comment_input","action","keyboard_up");
                AppTrackUpload.uploadEvent(feed==null?"":feed.getUuid(),Preferences.getUserId(),feed==null?"":feed.getId(),
                        "comment_input","action",String.valueOf(System.currentTimeMillis()),"keyboard_up","clk",
                        feed==null?"":feed.getAbtype());

                replyTarget = null;
                replyInput.setHint("期待你的神评论");
                updateSendButtons();
                focusCommentInput();
                break;

            case R.id.iv_guide_comment:
                if (feed==null){
                    return;
                }
                if (Preferences.getUserInfo()==null){
                    UmEventUtils.onEvent(DetailActivity.this,"login","enter","detail_comment");
                    AppTrackUpload.uploadEvent(feed==null?"":feed.getUuid(),Preferences.getUserId(),feed==null?"":feed.getId(),
                            "login","enter",String.valueOf(System.currentTimeMillis()),"detail_comment","clk",
                            feed==null?"":feed.getAbtype());
                    PageJumpIn.jumpToLogin(this);
                    return;
                }
                UmEventUtils.onEvent(DetailActivity.this,"comment_input","action","keyboard_up");
                AppTrackUpload.uploadEvent(feed==null?"":feed.getUuid(),Preferences.getUserId(),feed==null?"":feed.getId(),
                        "comment_input","action",String.valueOf(System.currentTimeMillis()),"keyboard_up","clk",
                        feed==null?"":feed.getAbtype());

                replyTarget = null;
                replyInput.setHint("期待你的神评论");
                updateSendButtons();
                focusCommentInput();
                break;
            // The attachment buttons hide the keyboard and, on API 23 and above, request
            // permissions first (201 for video, 202 for images); the annotated handlers then open
            // the picker.
            case R.id.ivCommentVideo:
                KeybordUtils.hideKeyboard(replyInput, this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionGen.with(this)
                            .addRequestCode(201)
                            .permissions(
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA
                            )
                            .request();
                } else {
                    openGalleryForVideos();
                }
                break;
            case R.id.ivCommentPicture:
                KeybordUtils.hideKeyboard(replyInput, this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionGen.with(this)
                            .addRequestCode(202)
                            .permissions(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA
                            )
                            .request();
                } else {
                    openGalleryForImages();
                }
                break;
            default:
                break;

        }
    }


    /**
     * Sets up the horizontal attachment strip, its two buttons and the publish-failure bar. A
     * preview tap opens the image preview at that index or plays the video, and a delete tap
     * removes one attachment.
     */
    void initCommentPictures() {
        commentPictureList = (RecyclerView) findViewById(R.id.commentRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        commentPictureList.setLayoutManager(layoutManager);
        commentPictureAdapter = new CommentPictureAdapter();
        commentPictureList.setAdapter(commentPictureAdapter);
        pictureButton = (ImageView) findViewById(R.id.ivCommentPicture);
        videoButton = (ImageView) findViewById(R.id.ivCommentVideo);
        replyLayout = (LinearLayout) findViewById(R.id.lyCommentReply);
        plainCommentLayout = (LinearLayout) findViewById(R.id.lyCommentOne);
        pictureButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        commentPictureAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.img:
                        if (commentPictureAdapter.isPicture) {
                            PictureSelector.create(DetailActivity.this)
                                    .themeStyle(R.style.picture_white_style)
                                    .openExternalPreview(position, selectedMedia);
                        } else {
                            PictureSelector.create(DetailActivity.this).externalPictureVideo(selectedVideoPath);
                        }
                        KeybordUtils.hideKeyboard(replyInput, DetailActivity.this);
                        break;
                    case R.id.img_delete:
                        if (commentPictureAdapter.isPicture) {
                            // Out-of-range positions are ignored, so the two image lists stay
                            // aligned.
                            if (selectedMedia == null||selectedMedia.size()==0) {
                                return;
                            }
                            if (position > selectedMedia.size() - 1) {
                                return;
                            }
                           selectedMedia.remove(position);
                        } else {
                            selectedVideoPath = null;
                        }
                        // The strip is redrawn with the image flag either way. After the single
                        // video is deleted the list is empty, and updateSendButtons makes both
                        // buttons clickable again.
                        selectedImagePaths.remove(position);
                        commentPictureAdapter.setPaths(selectedImagePaths, true);
                        updateSendButtons();
                        break;
                }
            }
        });
        commentFailLayout = (LinearLayout) findViewById(R.id.llCommentFail);
        commentFailLayout.setVisibility(View.GONE);
        commentAgainText = (TextView) findViewById(R.id.tvCommentAgain);
        commentCloseIcon = (ImageView) findViewById(R.id.ivCommentClose);
        commentAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentFailLayout.setVisibility(View.GONE);

                // Starts the service again with no PUBLISH_COMMENT_BEAN extra.
                Intent serviceIntent = new Intent(DetailActivity.this, CommentPublishService.class);
                startService(serviceIntent);

            }
        });
        commentCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentFailLayout.setVisibility(View.GONE);
                // Closing drops the failed comment: clearing the three static fields lets the send
                // button publish again.
                CommentPublishService.publishFailed = false;
                CommentPublishService.publishing = false;
                CommentPublishService.publishingComment = null;
            }
        });
    }


    /**
     * Chooses the video width mode from the cached InitInfo. A display type other than "1" selects
     * the inset mode, which is the screen width minus 14 dp (7 dp on each side); no cache, or "1",
     * keeps the full width. For example, a 1080 px screen at density 3 gives 1080 - 42 = 1038.
     */
    void computeVideoWidth() {
        InitInfo initInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
        if (initInfo != null && !"1".equals(initInfo.getVideoDisplayType())) {
            fullWidthVideo = false;
            screenWidth = ScreenUtils.getScreenWidth(this) - ScreenUtils.dp2px(this, 14.0F);
        } else {
            screenWidth = ScreenUtils.getScreenWidth(this);
        }
    }

    /**
     * Android delivers this callback instead of recreating the activity only for changes the
     * manifest declares as handled. Landscape enters full screen and moves the player to the
     * full-screen container, and portrait exits full screen and moves it back. Both switch methods
     * create a receiver group when it is missing, so the final put has one in those two cases.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Clears the black background set for full screen before the new mode is applied.
        listPlayContainer.setBackgroundResource(0);

        isLandscape=newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ScreenUtils.enterFullScreen(this);
            switchToFullscreenPlayer();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ScreenUtils.exitFullScreen(this);
            switchToNormalPlayer();
        }

        receiverGroup.getGroupValue().putBoolean("isLandscape",isLandscape);
    }

    /**
     * The orientation helper follows visibility: it is enabled while the activity is started and
     * disabled when it stops.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (orientationHelper != null) {
            orientationHelper.enable();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (orientationHelper != null) {
            orientationHelper.disable();
        }
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * In landscape, Back first returns to portrait and keeps the page open.
     */
    @Override
    public void onBackPressed() {
        if (orientationHelper != null) {
            if (!orientationHelper.isPortrait()) {
                orientationHelper.toggleScreen();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * PermissionGen invokes the annotated methods through onRequestPermissionsResult below. A
     * grant of 201 opens the video picker; a denial explains the need and offers the app settings
     * page.
     */
    @PermissionSuccess(requestCode = 201)
    public void permissionVideoSuccess() {
        openGalleryForVideos();
    }

    @PermissionFail(requestCode = 201)
    public void permissionVideoFailure() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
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
                PageJumpIn.jumpToAppSettings(DetailActivity.this);
            }
        });
        builder.create().show();
    }

    /**
     * The same pair for request code 202, using the image picker.
     */
    @PermissionSuccess(requestCode = 202)
    public void permissionPicSuccess() {
        openGalleryForImages();
    }

    @PermissionFail(requestCode = 202)
    public void permissionPicFailure() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permission_hint));
        builder.setMessage("在设置权限中开启相机、存储权限，以正常使用");
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PageJumpIn.jumpToAppSettings(DetailActivity.this);
            }
        });
        builder.create().show();
    }

    /**
     * Forwards every permission result to PermissionGen, which calls the method annotated for that
     * request code; code 104 from checkSharePermission has no handler here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Continues a video save after the storage grant (101), with the same checks as the pre-23
     * path in shareDialogListener.
     */
    @PermissionSuccess(requestCode = 101)
    public void permissionSuccess() {
        if (feed != null && feed.getVideos() != null && feed.getVideos().size() > 0) {
            FeedListBean.VideoInfo videoInfo = feed.getVideos().get(0);
            if (videoInfo != null) {
                File downloadFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/" + videoInfo.getId() + "d.mp4");
                if (downloadFile.exists()) {
                    ToastUtils.showToast("已成功保存到相册");
                } else if (!TextUtils.isEmpty(videoInfo.getWatermark())) {

                    new load_video(String.valueOf(videoInfo.getId())).execute(videoInfo.getWatermark());
                }
            }
        }

    }

    @PermissionFail(requestCode = 101)
    public void permissionFailure() {
    }
}
