/*
 * Shows one feed item's detail page: a paged comment list plus a bottom bar for liking, sharing,
 * collecting and writing comments. createInstance picks a video or image subclass, and the
 * subclass supplies the layout inflated in onCreateView. onCreate reads the feed and the scroll
 * flag from the arguments, and onCreateView constructs a DetailPresenter with this view before
 * initViews binds the widgets; initViews ends in updateFeedInfo, which calls
 * presenter.loadComments, so presenter must already be assigned through setPresenter by then. The
 * page index commentPage goes up on load-more, back down on a failed load, and to 0 when a
 * published-comment event for this feed arrives. Comment writing runs through showCommentInput,
 * the picker and permission callbacks that fill imagePaths and selectedMedia, and publishComment,
 * which hands a CommentPublishBean to CommentPublishService; like and collect change the bean and
 * icons before their requests, and only collect reverts on failure.
 */
package com.elnevan.kupi.ui.detail.slide.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.CommentAdapter;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.CommentBean;
import com.elnevan.kupi.bean.CommentListBean;
import com.elnevan.kupi.bean.CommentPublishBean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.eventbus.FeedCommentEvent;
import com.elnevan.kupi.eventbus.FeedPraiseEvent;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.service.CommentPublishService;
import com.elnevan.kupi.ui.base.BaseVideoActivity;
import com.elnevan.kupi.ui.base.BaseVideoFragment;
import com.elnevan.kupi.ui.comment.CommentDetailFragment;
import com.elnevan.kupi.ui.detail.DetailContract;
import com.elnevan.kupi.ui.detail.DetailPresenter;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.DialogManager;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.NumberUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.ShareHelper;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.elnevan.kupi.widget.CommentOprPopWindow;
import com.elnevan.kupi.widget.DialogView;
import com.elnevan.kupi.widget.InputDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailBaseFragment extends BaseVideoFragment implements View.OnClickListener, DetailContract.ISlideDetailView {
    /**
     * Tag under which the comment-detail sheet is shown in this fragment's child fragment manager.
     */
    protected final String commentDetailTag = "flag_comment_detail";
    /**
     * Feed being shown, read from the arguments in onCreate and possibly null. Like, share,
     * comment-count and collect handlers change this same instance in place, and
     * postCollectionEvent sends this instance itself as event data.
     */
    public FeedListBean feedBean;
    public RecyclerView commentList;
    public ImageView praiseIcon, shareIcon;
    public TextView praiseCount, shareCount;
    public CommentAdapter commentAdapter;
    private ImageView praiseAnimIcon;
    private RelativeLayout praiseLayout;

    public LinearLayout commentInputLayout;
    public TextView commentHint;
    public LinearLayout commentBottomLayout;
    public LinearLayout bottomButtonsLayout;
    public View commentBottom;

    /**
     * Assigned only through setPresenter; every comment load, like, report and delete goes through
     * it.
     */
    public DetailContract.IDetailPresenter presenter;
    /**
     * Zero-based page index sent as a string to loadComments; starts at 0 for the first load from
     * updateFeedInfo.
     */
    private int commentPage;
    /**
     * Comment being replied to, or null for a top-level comment; publishComment reads it to choose
     * target "2" (reply) or "1" (top level), and showCommentInput passes it to the dialog.
     */
    private CommentBean replyTarget;

    /**
     * Dialog returned by the last showShareDialog call; shareClickListener dismisses it after any
     * click.
     */
    private DialogView shareDialog;
    public ImageView collectionIcon;
    /**
     * Picks DetailVideoFragment only when the feed has category 1 and at least one video; a null
     * feed, another category or an empty video list gives DetailImgFragment. For example, category
     * 1 with zero videos still opens the image page. The two argument keys are read back in
     * onCreate.
     */
    public static DetailBaseFragment createInstance(FeedListBean feedBean, boolean isToTop) {
        DetailBaseFragment fragment;
        if (feedBean != null && feedBean.getCategory() == 1 && feedBean.getVideos().size() > 0) {
            fragment = new DetailVideoFragment();
        }else {
            fragment = new DetailImgFragment();
        }
        Bundle bundle = new Bundle();

        bundle.putSerializable("detail_feed_bean", feedBean);
        bundle.putBoolean("isToTop", isToTop);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Set to true just before jumping to a commenter's profile from the comment list.
     */
    public boolean profileJumpPending;
    /**
     * When true, the next showComments that has data smooth-scrolls the list to adapter position 1
     * and then clears this flag; starts from the "isToTop" argument.
     */
    public boolean scrollToComment;
    /**
     * Chooses the scroll delay in showComments: 1 ms when true, 100 ms otherwise; set from the
     * flag of a TYPE_COMMENT_SUCCESS event.
     */
    private boolean scrollImmediately;

    /**
     * In image mode holds one path per picked image; in video mode holds exactly one element, the
     * video path. Cleared after a publish and when a reply to a comment without replies starts.
     */
    private List<String> imagePaths = new ArrayList<>();

    private String videoPath;
    /**
     * Raw picker selection, handed to the input dialog and back to the image picker through
     * selectionMedia so earlier picks show as selected.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();

    /**
     * Selection limits given to the image and video pickers: up to 9 images or 1 video.
     */
    private int maxImageCount = 9;
    private int maxVideoCount = 1;
    /**
     * Tells publishComment and showCommentInput whether imagePaths holds images or a single video
     * path; onActivityResult sets it from the kind of media picked.
     */
    private boolean isImageMode = true;

    /**
     * Latest RecyclerView scroll state, updated by the listener added in initViews.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    private CommentDetailFragment commentDetailFragment;

    /**
     * Created on the first showCommentInput and reused afterwards, so its callbacks are bound only
     * once.
     */
    private InputDialog commentInputDialog;

    /**
     * Empty hook a subclass can override; showCommentDetail calls it only while this fragment is
     * still added.
     */
    @Override
    public void onCommentDetailDismissed() {

    }

    /**
     * Creates a new sheet for each click, keyed by the comment id, and pauses the shared player
     * only when it has a data source, so the video does not keep playing under the sheet.
     */
    private void showCommentDetail(CommentBean comment) {
        commentDetailFragment = CommentDetailFragment.newInstance(feedBean, String.valueOf(comment.getId()));
        commentDetailFragment.show(getChildFragmentManager(), commentDetailTag);
        if (AssistPlayer.getInstance().getDataSource() != null) {
            AssistPlayer.getInstance().pause();
        }

        commentDetailFragment.setOnDismissListener(new CommentDetailFragment.OnDismissListener() {
            @Override
            public void onDismissed() {
                // The sheet is removed from the child fragment manager on dismiss only if it is
                // still attached; a dismissed sheet that is already detached is left alone.
                if (commentDetailFragment != null && commentDetailFragment.isAdded()) {
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.remove(commentDetailFragment);
                    ft.commit();
                }

                // The sheet also closes when the page goes away; the hook then has no page left.
                if (isAdded()) {
                    onCommentDetailDismissed();
                }
            }
        });
    }

    /**
     * Bumps the share count only when it parses as a number: "12" becomes "13" and the text shows
     * the formatted value; a non-numeric count leaves both bean and text unchanged. The text is
     * read from feedBean, and each caller passes feedBean, so both refer to the same object.
     */
    private void incrementShareCount(FeedListBean feedListBean) {
        if (StringUtils.isNumber(feedListBean.getSharecount())) {
            int count = Integer.valueOf(feedListBean.getSharecount());
            feedListBean.setSharecount((++count) + "");

            shareCount.setText(NumberUtils.formatCount(feedBean.getSharecount()));
        }
    }

    /**
     * Handles the share dialog's buttons. Download takes only the first video and casts the host
     * activity to BaseVideoActivity; each share button calls ShareHelper with its platform and
     * then raises the local share count, without waiting for the share to finish.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_download:
                    if (feedBean != null) {
                        if (feedBean.getVideos() != null && feedBean.getVideos().size() > 0 ) {
                            FeedListBean.VideoInfo videoInfo = feedBean.getVideos().get(0);
                            if (videoInfo != null) {
                                ((BaseVideoActivity) getActivity()).downloadVideo(videoInfo);
                            }
                        }
                    }
                    break;
                case R.id.rl_share_wechat:
                    ShareHelper.share(getActivity(), SHARE_MEDIA.WEIXIN, feedBean, 0);
                    incrementShareCount(feedBean);
                    break;
                case R.id.rl_share_friend_circle:
                    ShareHelper.share(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, feedBean, 0);
                    incrementShareCount(feedBean);
                    break;
                case R.id.rl_share_qq:
                    ShareHelper.share(getActivity(), SHARE_MEDIA.QQ, feedBean, 0);
                    incrementShareCount(feedBean);
                    break;
                case R.id.rl_share_qzone:
                    ShareHelper.share(getActivity(), SHARE_MEDIA.QZONE, feedBean, 0);
                    incrementShareCount(feedBean);
                    break;
                case R.id.rl_share_sina:
                    ShareHelper.share(getActivity(), SHARE_MEDIA.SINA, feedBean, 0);
                    incrementShareCount(feedBean);
                    break;
            }
            // Runs after every click, including ids that match no case, so any button closes the
            // dialog.
            shareDialog.dismiss();
        }
    };

    /**
     * Returns without a toast when both the text and the media list are empty; media alone is
     * enough to publish. While CommentPublishService.publishing is set, nothing is sent and only
     * the retry toast shows.
     */
    private void publishComment(String content) {
        if (TextUtils.isEmpty(content) && imagePaths.size() == 0) {
            return;
        }

        String tip;
        if (CommentPublishService.publishing) {
            tip = "评论正在发布中，稍后重试";
        } else {
            //清空上次出错的占位
            if (CommentPublishService.publishFailed) {
                // The failure flag is reset before the cancel event is posted, so the placeholder
                // of the previous failed comment is cleared once and this publish starts from a
                // clean state.
                CommentPublishService.publishFailed = false;
                BaseEvent baseEvent = EventFactory.createEvent();
                baseEvent.type = "TYPE_COMMENT_FAIL_CANCEL";
                EventBusUtils.post(baseEvent);
            }

            CommentPublishBean bean = new CommentPublishBean();
            bean.setContent(content);
            //图片或视频
            if (imagePaths.size() > 0) {
                if (isImageMode) {
                    bean.setImgPaths(imagePaths);
                } else {
                    bean.setVideoPath(imagePaths.get(0));
                }
            }
            bean.setFeedId(feedBean.getId());
            // A reply sends the target comment's id as both commentId and rootCommentId, together
            // with that comment's depth; a top-level comment sends only the target and the user
            // id.
            if (replyTarget != null) {
                UmEventUtils.onEvent(getContext(), "comment_reply", "page", "detail");
                AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(),
                        Preferences.getUserId(), String.valueOf(replyTarget.getId()),
                        "comment_reply", "page", String.valueOf(System.currentTimeMillis()), "detail", "clk", feedBean == null ? "" : feedBean.getAbtype());
                String id = String.valueOf(replyTarget.getId());
                bean.setTarget("2");
                bean.setUserId(Preferences.getUserId());
                bean.setCommentId(id);
                bean.setRootCommentId(id);
                bean.setTargetCommentDepth(replyTarget.getDepth());
            } else {
                UmEventUtils.onEvent(getContext(), "comment_input", "action", "click_post");
                AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(),
                        Preferences.getUserId(), feedBean == null ? "" : feedBean.getId(),
                        "comment_input", "action", String.valueOf(System.currentTimeMillis()), "click_post", "clk", feedBean == null ? "" : feedBean.getAbtype());
                bean.setTarget("1");
                bean.setUserId(Preferences.getUserId());
            }

            // The actual upload runs in CommentPublishService; putExtra requires
            // CommentPublishBean to be Serializable or Parcelable.
            Intent intent = new Intent(getContext(), CommentPublishService.class);
            intent.putExtra("PUBLISH_COMMENT_BEAN", bean);
            getContext().startService(intent);

            // The selection is cleared after the service has been started, so the next time the
            // input dialog opens it has no media.
            imagePaths.clear();
            selectedMedia.clear();

            // The dialog can still be null here; clearing and dismissing happen only when it
            // exists.
            if (commentInputDialog != null) {
                commentInputDialog.clearInput();
                commentInputDialog.dismiss();
            }
            tip = "正在发布中";
        }
        ToastUtils.showToast(tip);
    }

    /**
     * Called from onCreateView with the inflated layout. Every view lookup must run before
     * updateFeedInfo at the end, because that method writes to the praise, share and collection
     * views.
     */
    public void initViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        commentList = (RecyclerView) view.findViewById(R.id.rv_detail_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        commentList.setLayoutManager(layoutManager);
        commentAdapter = new CommentAdapter();
        commentList.setAdapter(commentAdapter);
        // Needs commentAdapter and commentList, which are both assigned just above.
        initCommentListeners();

        praiseIcon = (ImageView) view.findViewById(R.id.iv_b_praise_icon);
        praiseLayout = (RelativeLayout) view.findViewById(R.id.rlPraise);
        praiseCount = (TextView) view.findViewById(R.id.tv_b_praise_count);

        shareIcon = (ImageView) view.findViewById(R.id.iv_share_icon);
        shareCount = (TextView) view.findViewById(R.id.tv_share_count);

        //赞动画
        praiseAnimIcon = (ImageView) view.findViewById(R.id.iv_b_praise_icon_anim);

        // Inflated with no parent, so its layout params are set explicitly to full width and 300
        // dp high; showComments shows it when a load returns no comments.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(getContext(), 300f)));
        ImageView icon = (ImageView) emptyView.findViewById(R.id.iv_icon);
        TextView notice = (TextView) emptyView.findViewById(R.id.tv_empty_notice);
        icon.setImageResource(R.mipmap.no_comment_icon);
        notice.setText(StringUtils.getString(R.string.no_comment));

        commentInputLayout = (LinearLayout) view.findViewById(R.id.ll_comment_input);
        commentHint = (TextView) view.findViewById(R.id.tvCommentHint);
        commentBottomLayout = (LinearLayout) view.findViewById(R.id.llCommentBottom);
        bottomButtonsLayout = (LinearLayout) view.findViewById(R.id.ll_bu);
        commentBottom = view.findViewById(R.id.commentBottom);

        collectionIcon = (ImageView) view.findViewById(R.id.iv_collection);
        // Collection, comment bar, praise and share clicks all go to onClick, which switches on
        // the view id.
        collectionIcon.setOnClickListener(this);
        commentInputLayout.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        shareIcon.setOnClickListener(this);

        // Keeps scrollState current; a second scroll listener added in initCommentListeners closes
        // the comment popup.
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
            }
        });

        updateFeedInfo(feedBean);
    }


    /**
     * Handles three cases. No comments: the empty view is shown and the method returns without
     * setNewData. Fewer than 20: the data is set and load-more is ended. 20 or more: over-scroll
     * drag is turned off and load-more stays open. For example, 12 comments end paging at once,
     * while exactly 20 leave load-more able to request the next page.
     */
    @Override
    public void showComments(CommentListBean listBean) {
        if (listBean == null || listBean.getComments() == null || listBean.getComments().isEmpty()) {
            refreshLayout.setEnableOverScrollDrag(true);
            commentAdapter.setHeaderAndEmpty(true);
            commentAdapter.setEmptyView(emptyView);
            return;
        } else if (listBean.getComments().size() < 20) {
            refreshLayout.setEnableOverScrollDrag(true);
            commentAdapter.loadMoreEnd(true);
        } else {
            refreshLayout.setEnableOverScrollDrag(false);
        }
        commentAdapter.setNewData(listBean.getComments());

        // The runnable can fire after the page has closed, which is why it checks the activity and
        // the context before touching the list.
        if (scrollToComment) {
            int delay = scrollImmediately ? 1 : 100;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isActivityDestroyed(getActivity())) {
                        return;
                    }
                    if (getContext() == null) {
                        return;
                    }
                    RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(getContext()) {

                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            // Milliseconds per pixel: at 480 dpi this gives 70 / 480, about 0.146
                            // ms, so a 1000-pixel scroll takes roughly 146 ms. Denser screens
                            // scroll faster per pixel.
                            return 70f / displayMetrics.densityDpi;
                        }

                        @Override
                        protected int getVerticalSnapPreference() {
                            // SNAP_TO_START brings adapter position 1 to the top edge of the list
                            // instead of just making it visible.
                            return LinearSmoothScroller.SNAP_TO_START;
                        }
                    };
                    scroller.setTargetPosition(1);
                    commentList.getLayoutManager().startSmoothScroll(scroller);

                    //滚动后取消标识
                    scrollToComment = false;
                    // Both flags are cleared so that later reloads, such as load-more or a refresh
                    // after a comment, do not scroll again.
                    scrollImmediately = false;
                }
            }, delay);

        }
    }

    /**
     * Returns before loading comments when the feed is null. isLiked 0 picks the normal praise
     * icon and plain color, any other value picks the pressed icon and accent color; collected 1
     * picks the selected collection icon. It ends by loading the page held in commentPage.
     */
    void updateFeedInfo(FeedListBean feedBean) {
        if (feedBean == null) {
            return;
        }
        praiseCount.setText(NumberUtils.formatCount(feedBean.getLikecount()));
        shareCount.setText(NumberUtils.formatCount(feedBean.getSharecount()));
        praiseIcon.setImageResource(feedBean.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
        praiseCount.setTextColor(getResources().getColor(feedBean.getIsLiked() == 0 ? R.color.color_333333 : R.color.color_F25168));
        collectionIcon.setImageResource(feedBean.isCollected() == 1 ? R.mipmap.detail_collection_select_icon : R.mipmap.detail_collection_normal_icon);

        presenter.loadComments(feedBean.getId(), commentPage + "");
    }

    @Override
    public void setPresenter(DetailContract.IDetailPresenter presenter) {
        // The only place presenter is assigned; updateFeedInfo and every list action dereference
        // it.
        this.presenter = presenter;
    }

    @Override
    public void showError(String error) {
        ToastUtils.showToast(error + "");
    }

    @Override
    public void onLoadStart() {

    }

    /**
     * An empty or null page ends load-more and re-enables over-scroll. Unlike showComments, a
     * short non-empty page does not end paging here, so paging continues until a page comes back
     * empty.
     */
    @Override
    public void appendComments(CommentListBean listBean) {
        if (listBean == null || listBean.getComments() == null || listBean.getComments().size() <= 0) {
            commentAdapter.loadMoreEnd(true);
            refreshLayout.setEnableOverScrollDrag(true);
            return;
        }
        commentAdapter.addData(listBean.getComments());
        commentAdapter.loadMoreComplete();
    }

    @Override
    public void onMessageShown(String msg) {

    }

    @Override
    public void onDataRefreshed() {

    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public void onLoadProgress() {

    }

    @Override
    public void onLoadComplete() {

    }

    @Override
    public void onRefreshStart() {

    }

    /**
     * Steps the page back so the retry asks for the same page, but never below 0: page 3 failing
     * returns to 2, and the next load-more asks for 3 again.
     */
    @Override
    public void onLoadMoreFailed() {
        if (commentPage > 0) {
            commentPage--;
        }
        commentAdapter.loadMoreFail();
    }

    /**
     * TYPE_COMMENT_SUCCESS acts only when event.data equals this feed's id: it resets paging,
     * reloads page 0 and bumps the comment count. TYPE_DIALOG_COLLECTION copies the collected
     * state from another copy of the same feed, matched by id.
     */
    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        String eventType = event.type;
        if ("TYPE_COMMENT_SUCCESS".equals(eventType)) {
            if (event.data != null && event.data.equals(feedBean.getId())) {
                commentPage = 0;
                if (event.flag != null) {
                    scrollImmediately = event.flag;
                }
                // If event.flag is not set, scrollImmediately keeps its last value, which
                // then decides whether to scroll after the reload.
                scrollToComment = scrollImmediately;
                presenter.loadComments(feedBean.getId(), commentPage + "");

                // Raised only when the stored count is numeric: "7" becomes "8"; any other value
                // is left as it is.
                if (StringUtils.isNumber(feedBean.getCommentcount())) {
                    int count = Integer.valueOf(feedBean.getCommentcount());
                    feedBean.setCommentcount(++count + "");
                }
                //更新列表评论数的UI
                EventBus.getDefault().post(new FeedCommentEvent(feedBean.getId()));
                ToastUtils.showToast("评论成功");
            }

        } else if ("TYPE_DIALOG_COLLECTION".equals(eventType)) {
            // For this event type, data is cast to FeedListBean; a null value or a different id is
            // ignored.
            FeedListBean data = (FeedListBean) event.data;
            if(data != null && feedBean != null && TextUtils.equals(data.getId(), feedBean.getId())) {
                feedBean.setCollected(data.isCollected());
                collectionIcon.setImageResource(feedBean.isCollected() == 1 ?
                        R.mipmap.detail_collection_select_icon : R.mipmap.detail_collection_normal_icon);
            }
        }
    }

    @Override
    public void onPublishStart() {

    }

    @Override
    public void showReportSuccess() {
        ToastUtils.showToast(StringUtils.getString(R.string.report_success));
    }

    /**
     * Binds all comment-list interactions: row click, child-view click, like and unlike, long
     * press, a scroll listener that closes the popup, and load-more. Each row handler looks its
     * comment up by position in the adapter's data.
     */
    void initCommentListeners() {
        //查看评论详情
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CommentBean comment = (CommentBean) commentAdapter.getData().get(position);
                showCommentDetail(comment);
            }
        });
        // 评论点击
        commentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                CommentBean comment = (CommentBean) commentAdapter.getData().get(position);

                // Head and name open the commenter's profile. tv_reply with no replies opens the
                // input in reply mode; with replies it falls through to tv_content and tv_total,
                // which log a detail-enter event and then fall through to content_cover, which
                // opens the detail sheet. content_cover on its own opens the sheet without that
                // event.
                switch (view.getId()) {
                    case R.id.img_head:
                    case R.id.tv_name:
                        //匿名不能跳转
                        if (1 == comment.getIsAnonymous()) {
                            ToastUtils.showToast(R.string.no_jump_personal_center_tip);
                            return;
                        }

                        // The profile jump needs a non-empty user id; the UserInfo passed on
                        // carries only the avatar, id and nickname from the comment.
                        if (!TextUtils.isEmpty(comment.getUserid())) {
                            UserInfo userInfo = new UserInfo();
                            userInfo.setAvatar(comment.getUserAvatar());
                            userInfo.setId(comment.getUserid());
                            userInfo.setNickname(comment.getUserNickname());

                            UmEventUtils.onEvent(getContext(), "other_profile", "enter", "detail_comment");
                            AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(),
                                    Preferences.getUserId(), feedBean == null ? "" : feedBean.getId(),
                                    "other_profile", "enter", String.valueOf(System.currentTimeMillis()), "detail_comment", "clk",
                                    feedBean == null ? "" : feedBean.getAbtype());
                            if (userInfo != null) {
                                profileJumpPending = true;
                                PageJumpIn.jumpToPersonalCenter(getContext(), userInfo);

                            }
                        }
                        break;
                    case R.id.tv_reply:
                        // A comment with zero replies is answered directly in the input dialog.
                        // The break inside this branch keeps the fall-through into the detail
                        // sheet for comments that already have replies. The media is cleared so
                        // the reply starts without attachments.
                        if (comment.getCommentcount() <= 0) {
                            replyTarget = (CommentBean) commentAdapter.getData().get(position);
                            imagePaths.clear();
                            selectedMedia.clear();
                            showCommentInput();
                            break;
                        }
                        // 已有回复时进入评论详情
                    case R.id.tv_content:
                    case R.id.tv_total:
                        UmEventUtils.onEvent(getContext(), "comment_detail", "enter", "detail");
                        AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(),
                                Preferences.getUserId(), String.valueOf(((CommentBean) commentAdapter.getData().get(position)).getId()),
                                "comment_detail", "enter", String.valueOf(System.currentTimeMillis()), "detail", "clk", feedBean == null ? "" : feedBean.getAbtype());
                    case R.id.content_cover:
                        showCommentDetail(comment);
                        break;
                    default:
                        break;
                }

            }
        });

        //评论赞踩
        commentAdapter.setOnItemClickListener(new CommentAdapter.OnItemClickListener() {
            @Override
            public void onLike(CommentBean bean) {
                UmEventUtils.onEvent(getContext(), "digg_comment", "page", "comment_detail");
                if (bean != null) {
                    AppTrackUpload.uploadEvent("",
                            Preferences.getUserId(), bean.getId() + "",
                            "digg_comment", "page", String.valueOf(System.currentTimeMillis()), "comment_detail", "clk", feedBean == null ? "" : feedBean.getAbtype());
                    presenter.likeComment(feedBean.getId(), String.valueOf(bean.getId()));
                }
            }

            @Override
            public void onDislike(CommentBean bean) {
                UmEventUtils.onEvent(getContext(), "digg_comment", "page", "comment_detail");
                if (bean != null) {
                    AppTrackUpload.uploadEvent("",
                            Preferences.getUserId(), bean.getId() + "",
                            "digg_comment", "page", String.valueOf(System.currentTimeMillis()), "comment_detail", "clk", feedBean == null ? "" : feedBean.getAbtype());
                    presenter.cancelLikeComment(feedBean.getId(), String.valueOf(bean.getId()));
                }
            }
        });

        //长按复制评论
        commentAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                selectedCommentPosition = position;
                CommentBean commentBean = (CommentBean) commentAdapter.getData().get(position);

                switch (view.getId()) {
                    case R.id.tv_content:
                    case R.id.content_cover:
                        if (commentBean == null) {
                            break;
                        }
                        // The popup and its callbacks are created once. Later long presses only
                        // call setCommentInfo, so the delete callback acts on whatever
                        // selectedCommentPosition holds when it runs.
                        if (commentOprWindow == null) {
                            commentOprWindow = new CommentOprPopWindow(getContext());
                            commentOprWindow.setOnCommentOprCallback(new CommentOprPopWindow.OnCommentOprCallback() {
                                @Override
                                public void onCopy(String content) {
                                    ToastUtils.showToast("复制成功");
                                    // Copies the comment text through the legacy
                                    // ClipboardManager.setText call.
                                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    cm.setText(content);
                                }

                                @Override
                                public void onReport(String commentId) {
                                    presenter.reportComment(feedBean.getId(), commentId);
                                }

                                @Override
                                public void onDelete(final String commentId) {
                                    DialogManager.showCommonDialog(getActivity(), "确定要删除该条评论吗？", " ", "取消", "删除",
                                            true, true, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // The row is removed locally as soon as delete is
                                                    // confirmed, right after the request is sent and
                                                    // without waiting for its result.
                                                    presenter.deleteComment(feedBean.getId(), commentId);
                                                    commentAdapter.remove(selectedCommentPosition);
                                                }
                                            });
                                }
                            });
                        }

                        //1、2 有文字内容，3、4 无文字内容；2、4 为自己的评论
                        int oprType;
                        // Example: your own comment with text gets 2, and another user's comment
                        // with no text gets 3. The setCommentInfo call passes this type to the
                        // popup.
                        if (commentBean.getUserid().equals(Preferences.getUserId())) {
                            oprType = TextUtils.isEmpty(commentBean.getContent()) ? 4 : 2;
                        } else {
                            oprType = TextUtils.isEmpty(commentBean.getContent()) ? 3 : 1;
                        }
                        commentOprWindow.setCommentInfo(oprType, String.valueOf(commentBean.getId()), commentBean.getContent());
                        commentOprWindow.showAsDropDown(view);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Any scroll closes the popup, so it does not stay anchored to a row that has moved.
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (commentOprWindow != null) {
                    commentOprWindow.dismiss();
                }
            }
        });
        // Passing commentList binds load-more to this RecyclerView, so the adapter requests the
        // next page when its end is reached.
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page number goes up before the request, steps back if the load fails, and
                // is reset to 0 when a new comment is published.
                commentPage++;
                presenter.loadComments(feedBean.getId(), commentPage + "");
            }
        }, commentList);
    }

    /**
     * Adapter position of the last long-pressed comment; used by the delete confirmation.
     */
    private int selectedCommentPosition;
    /**
     * Created on the first long press of a comment's content and reused afterwards.
     */
    private CommentOprPopWindow commentOprWindow;

    /**
     * onCreateView inflates the id returned here, so a concrete page must return its own layout
     * resource.
     */
    public int getLayoutId() {
        return 0;
    }


    /**
     * A logged-out user is sent to login and the dialog is not shown. Otherwise the dialog is
     * built once, unless the activity is already destroyed, and on every call it is given the
     * current reply target and media. The picker result path calls this again, so the dialog
     * reopens with the new selection.
     */
    void showCommentInput() {
        if (Preferences.getUserInfo() == null) {
            UmEventUtils.onEvent(getContext(), "login", "enter", "detail_comment");
            AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(),
                    Preferences.getUserId(), feedBean == null ? "" : feedBean.getId(),
                    "login", "enter", String.valueOf(System.currentTimeMillis()), "detail_comment", "clk", feedBean == null ? "" : feedBean.getAbtype());
            PageJumpIn.jumpToLogin(getContext());
            return;
        }
        if (commentInputDialog == null) {
            if (ActivityUtils.isActivityDestroyed(getContext())) {
                return;
            }
            commentInputDialog = new InputDialog(getActivity());

            commentInputDialog.setInputCallback(new InputDialog.InputCallback() {
                @Override
                public void onPreviewMedia(int position, List<LocalMedia> list) {
                    PictureSelector.create(DetailBaseFragment.this)
                            .themeStyle(R.style.picture_white_style)
                            .openExternalPreview(position, list);
                }

                @Override
                public void onAddImage(List<LocalMedia> selectIds) {
                    // Runtime permissions exist from API 23; on older systems the picker opens
                    // directly.
                    if (Build.VERSION.SDK_INT >= 23) {
                        requestImagePermission();
                    } else {
                        openImagePicker();
                    }
                }

                @Override
                public void onPreviewVideo(String filePath) {
                    PictureSelector.create(DetailBaseFragment.this)
                            .externalPictureVideo(filePath);
                }

                @Override
                public void onPublish(String content) {
                    publishComment(content);
                }

                @Override
                public void onAddVideo(List<LocalMedia> selectIds) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        requestVideoPermission();
                    } else {
                        openVideoPicker();
                    }
                }
            });

            // Logs the keyboard-down event each time the dialog closes; the second tracking call
            // runs only when the feed is set.
            commentInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    UmEventUtils.onEvent(getContext(), "comment_input", "action", "keyboard_down");
                    if (feedBean != null) {
                        AppTrackUpload.uploadEvent(feedBean.getUuid(),
                                Preferences.getUserId(), feedBean.getId(),
                                "comment_input", "action", String.valueOf(System.currentTimeMillis()), "keyboard_down", "clk", feedBean == null ? "" : feedBean.getAbtype());
                    }
                }
            });
        }

        // Set on every call, so opening from the bottom bar after a reply shows a top-level input
        // once replyTarget has been cleared.
        commentInputDialog.setReplyComment(replyTarget, StringUtils.getString(R.string.comment_reply));
        // Image mode passes the path list and media; video mode also passes videoPath, which
        // onActivityResult set.
        if (isImageMode) {
            commentInputDialog.setImages(imagePaths, selectedMedia);
        } else {
            commentInputDialog.setVideo(imagePaths, selectedMedia, videoPath);
        }

        if (commentInputDialog != null && !commentInputDialog.isShowing()) {
            commentInputDialog.show();
        }
    }

    /**
     * Does nothing for a null feed. The boolean passed to the dialog is true only when the feed
     * has at least one video. The returned dialog is kept so that shareClickListener can dismiss
     * it.
     */
    public void showShareDialog() {
        if (feedBean == null) {
            return;
        }
        UmEventUtils.onEvent(getContext(), "share", "page", "detail");
        AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(),
                Preferences.getUserId(), feedBean == null ? "" : feedBean.getId(),
                "share", "page", String.valueOf(System.currentTimeMillis()), "detail", "clk", feedBean == null ? "" : feedBean.getAbtype());

        if (feedBean != null) {
            shareDialog = DialogManager.showShareDialog(getActivity(), feedBean, feedBean == null || feedBean.getVideos() == null || feedBean.getVideos().size() <= 0 ? false : true, true, shareClickListener);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlPraise:
                if (feedBean == null) {
                    return;
                }
                UmEventUtils.onEvent(getContext(), "digg_post", "page", "detail");
                AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(),
                        Preferences.getUserId(), feedBean == null ? "" : feedBean.getId(),
                        "digg_post", "page", String.valueOf(System.currentTimeMillis()), "detail", "clk", feedBean == null ? "" : feedBean.getAbtype());

                // The toggle updates the UI first. Not liked (0): the frame animation plays over
                // the hidden static icon, isLiked becomes 1 and the count goes up, so "41" becomes
                // "42". Liked: the static icon returns, isLiked becomes 0 and the count goes down
                // by 1. The request and the FeedPraiseEvent follow.
                int praiseStatus = feedBean.getIsLiked();
                if (praiseStatus == 0) {
                    praiseIcon.setVisibility(View.INVISIBLE);
                    praiseAnimIcon.setVisibility(View.VISIBLE);
                    praiseAnimIcon.setImageResource(R.drawable.praise_animation_list);
                    AnimationDrawable animationDrawable = (AnimationDrawable) praiseAnimIcon.getDrawable();
                    animationDrawable.start();
                } else {
                    praiseIcon.setVisibility(View.VISIBLE);
                    praiseAnimIcon.setVisibility(View.INVISIBLE);
                }

                feedBean.setIsLiked(praiseStatus == 0 ? 1 : 0);
                feedBean.setLikecount(praiseStatus == 0 ? (Integer.parseInt(feedBean.getLikecount()) + 1) + "" :  (Integer.parseInt(feedBean.getLikecount()) - 1) + "");
                praiseCount.setText(NumberUtils.formatCount(feedBean.getLikecount()));
                praiseCount.setTextColor(getResources().getColor(praiseStatus == 0 ? R.color.color_F25168 : R.color.color_333333));
                praiseIcon.setImageResource(praiseStatus == 0 ? R.mipmap.b_praise_pressed_icon : R.mipmap.b_praise_normal_icon);

                if (praiseStatus == 0) {
                    presenter.praiseFeed(feedBean.getId(), Preferences.getUserId());
                    EventBus.getDefault().post(new FeedPraiseEvent(feedBean.getId(), true));
                } else {
                    // Unliking also sends the global device id along with the user id.
                    presenter.cancelPraiseFeed(feedBean.getId(), Preferences.getUserId(), GlobalParams.deviceId);
                    EventBus.getDefault().post(new FeedPraiseEvent(feedBean.getId(), false));
                }
                break;
            case R.id.ll_comment_input:
                if (feedBean == null) {
                    return;
                }
                UmEventUtils.onEvent(getContext(), "comment_input", "action", "keyboard_up");
                AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(),
                        Preferences.getUserId(), feedBean == null ? "" : feedBean.getId(),
                        "comment_input", "action", String.valueOf(System.currentTimeMillis()), "keyboard_up", "clk", feedBean == null ? "" : feedBean.getAbtype());

                // The bottom bar always starts a top-level comment, so any earlier reply target is
                // dropped.
                replyTarget = null;
                showCommentInput();
                break;

            case R.id.iv_share_icon:
                showShareDialog();
                break;
            case R.id.iv_collection:
                // The offline toast appears only while the activity is alive; after that the user
                // must be logged in and the feed set.
                if (!ActivityUtils.isActivityDestroyed(getActivity()) && !NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToast(StringUtils.getString(R.string.network_check));
                    return;
                }
                if(!Preferences.isLogin()) {
                    PageJumpIn.jumpToLogin(getActivity());
                    return;
                }
                if(feedBean == null) {
                    return;
                } else if(feedBean.isCollected() == 1) {
                    DialogManager.showCommonDialog(getActivity(), "确定要取消收藏吗？", "", "确认", "不了", true, false,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    collectionIcon.setImageResource(R.mipmap.detail_collection_normal_icon);
                                    feedBean.setCollected(0);
                                    ToastUtils.showToast("取消成功");

                                    // Icon, bean and event change before the request, and a
                                    // failed request changes them back.
                                    postCollectionEvent();
                                    ServiceGenerator.getApiService().cancelCollectionFeed(feedBean.getId()).enqueue(new Callback<Bean>() {
                                        @Override
                                        public void onResponse(Call<Bean> call, Response<Bean> response) {
                                            // Success needs a non-null body, an HTTP success
                                            // status and a body code of 1; anything else restores
                                            // collected state 1.
                                            if (response.body() == null || !response.isSuccessful() || response.body().getCode() != 1) {
                                                restoreCollection(1);
                                            }
                                        }
                                        @Override
                                        public void onFailure(Call<Bean> call, Throwable t) {
                                            restoreCollection(1);
                                        }
                                    });
                                }
                            }, null);
                    return;
                } else {
                    collectionIcon.setImageResource(R.mipmap.detail_collection_select_icon);
                    feedBean.setCollected(1);
                    ToastUtils.showToast("收藏成功");

                    postCollectionEvent();
                    ServiceGenerator.getApiService().collectFeed(feedBean.getId()).enqueue(new Callback<Bean>() {
                        @Override
                        public void onResponse(Call<Bean> call, Response<Bean> response) {
                            // The same success test as for uncollect; any failure restores
                            // collected state 0.
                            if (response.body() == null || !response.isSuccessful() || response.body().getCode() != 1) {
                                restoreCollection(0);
                            }
                        }

                        @Override
                        public void onFailure(Call<Bean> call, Throwable t) {
                            restoreCollection(0);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Writes back the given state, updates the icon, shows the failure toast and posts the
     * collection event again, so listeners that got the first event also see the reverted state.
     */
    private void restoreCollection(int collected) {
        feedBean.setCollected(collected);
        collectionIcon.setImageResource(collected == 1 ? R.mipmap.detail_collection_select_icon : R.mipmap.detail_collection_normal_icon);
        ToastUtils.showToast("操作失败");
        postCollectionEvent();
    }

    /**
     * Sends feedBean itself as data with type TYPE_COLLECTION, a different type from the
     * TYPE_DIALOG_COLLECTION that handleEvent listens for.
     */
    private void postCollectionEvent() {
        BaseEvent baseEvent = EventFactory.createEvent();
        baseEvent.type = "TYPE_COLLECTION";
        baseEvent.data = feedBean;
        EventBusUtils.post(baseEvent);
    }

    /**
     * Expects the arguments that createInstance sets. "isToTop" becomes scrollToComment, so the
     * first showComments with data scrolls down to the comments.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        feedBean = (FeedListBean) bundle.getSerializable("detail_feed_bean");
        scrollToComment = bundle.getBoolean("isToTop", false);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Constructed before inflation and initViews because initViews ends in updateFeedInfo,
        // which uses presenter; this method keeps no reference of its own to the new object.
        new DetailPresenter(this);

        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionGen dispatches the result by request code to the annotated methods below: 201
        // for video, 202 for images.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful CHOOSE_REQUEST results are used; a cancelled pick leaves the earlier
        // selection and mode unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                    if (result != null && result.size() > 0) {
                        // The first item's mime type decides the mode for the whole result. Images
                        // replace selectedMedia and rebuild imagePaths; a video keeps only the
                        // first item's path, both as videoPath and as the single element of
                        // imagePaths.
                        if (result.get(0).getMimeType() == PictureMimeType.ofImage()) {
                            selectedMedia = result;
                            imagePaths.clear();
                            for (int i = 0; i < result.size(); i++) {
                                // GIFs keep their original path, while other images use the
                                // compressed copy that the image picker produces with
                                // compress(true).
                                if (PictureMimeType.isImageGif(result.get(i).getPath())) {
                                    imagePaths.add(result.get(i).getPath());
                                } else {
                                    imagePaths.add(result.get(i).getCompressPath());
                                }
                            }

                            isImageMode = true;
                        } else {
                            videoPath = result.get(0).getPath();
                            imagePaths.clear();
                            imagePaths.add(videoPath);
                            isImageMode = false;
                        }
                        // Reopens the input dialog with the new media.
                        showCommentInput();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Allows one video of 1 to 300 seconds (5 * 60), with camera capture. No earlier selection is
     * passed, so nothing is preselected, and the result comes back through onActivityResult.
     */
    public void openVideoPicker() {
        PictureSelector.create(DetailBaseFragment.this)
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
     * Allows up to maxImageCount images, GIFs included, with compression and camera capture; the
     * earlier selectedMedia is preselected so a new pick replaces the old one.
     */
    public void openImagePicker() {
        PictureSelector.create(DetailBaseFragment.this)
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
     * A refused video permission shows a dialog whose positive button opens the app's system
     * settings.
     */
    @PermissionFail(requestCode = 201)
    public void permissionVideoFailure() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.permission_hint));
        builder.setMessage(getString(R.string.publish_permission_hint));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PageJumpIn.jumpToAppSettings(getContext());
            }
        });
        builder.create().show();
    }

    /**
     * Permission granted for request 201, so the video picker opens.
     */
    @PermissionSuccess(requestCode = 201)
    public void permissionVideoSuccess() {
        openVideoPicker();
    }

    /**
     * Same dialog as for video, with an inline message about camera and storage access.
     */
    @PermissionFail(requestCode = 202)
    public void permissionPicFailure() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.permission_hint));
        builder.setMessage("在设置权限中开启相机、存储权限，以正常使用");
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PageJumpIn.jumpToAppSettings(getContext());
            }
        });
        builder.create().show();
    }

    /**
     * Permission granted for request 202, so the image picker opens.
     */
    @PermissionSuccess(requestCode = 202)
    public void permissionPicSuccess() {
        openImagePicker();
    }

    /**
     * Storage and camera under code 202; the result reaches the annotated methods through
     * onRequestPermissionsResult.
     */
    public void requestImagePermission() {
        PermissionGen.with(DetailBaseFragment.this)
                .addRequestCode(202)
                .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                ).request();
    }

    /**
     * The video path also needs RECORD_AUDIO, since the picker allows camera recording; code 201.
     */
    public void requestVideoPermission() {
        PermissionGen.with(DetailBaseFragment.this)
                .addRequestCode(201)
                .permissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                ).request();
    }
}
