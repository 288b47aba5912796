/*
 * Shows one comment thread in a full-height bottom sheet: the root comment appears in the header
 * and as row 0 of a list, followed by its replies, with like, follow, report, copy, delete and
 * reply actions. onCreate reads the feed and comment id from the arguments, onCreateView builds
 * views and wires listeners, onViewCreated asks the CommentPresenter to load the thread, and
 * onCommentDetailLoaded fills the list and header. Replies are typed in one reused InputDialog,
 * and picked media waits in imgPaths and selectList until publishComment hands a
 * CommentPublishBean to CommentPublishService. A TYPE_COMMENT_SUCCESS event for this feed raises
 * the feed's comment count and reloads the thread.
 */
package com.elnevan.kupi.ui.comment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.CommentDetailAdpter;
import com.elnevan.kupi.bean.CommentBean;
import com.elnevan.kupi.bean.CommentDetailBean;
import com.elnevan.kupi.bean.CommentPublishBean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.eventbus.FeedCommentEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.service.CommentPublishService;
import com.elnevan.kupi.ui.base.BaseBottomSheetFragment;
import com.elnevan.kupi.ui.base.BasePresenter;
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
import com.elnevan.kupi.utils.ScreenUtils;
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

public class CommentDetailFragment extends BaseBottomSheetFragment implements View.OnClickListener, CommentContract.ICommentView {
    /**
     * Read from the arguments in onCreate and used for its id in presenter calls, publishing and
     * tracking. Many handlers dereference it directly, so it must be set before the view is used.
     */
    public FeedListBean feedBean;
    /**
     * Copied from feedBean in onCreate; the load, reload and header-report calls use it, while
     * other calls read feedBean.getId() directly.
     */
    private String feedId;
    /**
     * Root comment id from the arguments; it is used to load the thread and as the reply target
     * when targetBean is null.
     */
    private String commentId;
    public ImageView praiseIcon;
    private ImageView userIcon;
    public TextView praiseCount;
    private RelativeLayout praiseLayout;
    private ImageView praiseAnimIcon;
    private TextView nicknameView;
    private CommentDetailAdpter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * The list given to the adapter: index 0 is the root comment and the replies follow. It is
     * cleared and refilled on every load.
     */
    private List<CommentBean> comments = new ArrayList<>();
    /**
     * The thread's root comment, set only in onCommentDetailLoaded. Until it arrives, publishing,
     * header praise, follow and report all do nothing.
     */
    private CommentBean rootComment;
    private View titleUserLayout;
    private View commentInputLayout;
    private TextView commentHint;
    private InputDialog inputDialog;
    private View reportView;
    private TextView followButton;
    /**
     * The reply being answered, or null to answer the root comment. Each entry point that opens
     * the input dialog sets it first: a tap on a row, a tap on row 0, or the bottom input bar.
     */
    private CommentBean targetBean;
    private CommentOprPopWindow oprPopWindow;
    /**
     * Written on every long-press and read later by the delete confirmation. The popup callback is
     * built only once, so it relies on this field rather than a captured position.
     */
    private int selectedPosition;
    /**
     * Called after the fragment's own dismiss handling, from the dialog listener that onStart
     * installs.
     */
    private OnDismissListener dismissListener;

    /**
     * Holds either the picked image paths or a single video path, never both; isImg tells which.
     * It is cleared after each publish.
     */
    private List<String> imgPaths = new ArrayList<>();
    /**
     * Picker entries kept so that reopening the gallery or the input dialog shows the current
     * selection.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private String videoPath;
    /**
     * Limits passed to the picker: up to 9 images, or 1 video.
     */
    private int maxSelectNum = 9;
    private int maxVideoNum = 1;
    /**
     * 是否是图片，否则是视频
     */
    private boolean isImg = true;

    /**
     * The argument keys written here must match the ones onCreate reads back.
     */
    public static CommentDetailFragment newInstance(FeedListBean feedBean, String commentId) {
        Bundle args = new Bundle();
        args.putSerializable("FEED_BEAN", feedBean);
        args.putString("FEED_COMMENT_ID", commentId);
        CommentDetailFragment fragment = new CommentDetailFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        // newPresenter is protected, so a subclass can return a different presenter. Every
        // presenter call in this class casts to CommentPresenter, so the result must be one.
        return newPresenter();
    }

    /**
     * 为输入框设置一个空的关闭监听
     */
    private void setDialogDismissListener(Dialog dialog) {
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
     * Must run after initViews, because it reads adapter, recyclerView, layoutManager and
     * commentInputLayout, which initViews creates.
     */
    private void setListeners() {
        commentInputLayout.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Row 0 is the root comment. Once it scrolls out of view the compact author bar is
                // shown; scrolling back to the top hides it again.
                int pos = layoutManager.findFirstVisibleItemPosition();
                titleUserLayout.setVisibility(pos > 0 ? View.VISIBLE : View.GONE);

                // Any scroll dismisses the long-press popup, so the popup is never left pointing
                // at a row that has moved.
                if (oprPopWindow != null) {
                    oprPopWindow.dismiss();
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Position 0 is the root comment, so a null target makes publishComment reply to
                // the root via commentId and its depth.
                targetBean = position == 0 ? null : (CommentBean) CommentDetailFragment.this.adapter.getData().get(position);
                showInputDialog();
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                CommentBean bean = (CommentBean) CommentDetailFragment.this.adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.img_head:
                    case R.id.tv_name:
                        // Anonymous comments block the jump to the author's profile and show a tip
                        // instead. A comment with an empty user id does nothing.
                        if (1 == bean.getIsAnonymous()) {
                            ToastUtils.showToast(R.string.no_jump_personal_center_tip);
                            return;
                        }
                        if (!TextUtils.isEmpty(bean.getUserid())) {
                            UserInfo userInfo = new UserInfo();
                            userInfo.setAvatar(bean.getUserAvatar());
                            userInfo.setId(bean.getUserid());
                            userInfo.setNickname(bean.getUserNickname());

                            UmEventUtils.onEvent(getContext(), "other_profile", "enter", "detail_comment");
                            AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(), Preferences.getUserId(), feedBean == null ? "" : feedBean.getId(), "other_profile",
                                    "enter", String.valueOf(System.currentTimeMillis()), "detail_comment", "clk", feedBean == null ? "" : feedBean.getAbtype());

                            PageJumpIn.jumpToPersonalCenter(getContext(), userInfo);
                        }
                        break;
                    case R.id.content_cover :
                    case R.id.tv_content :
                        // Tapping the text or cover of a reply behaves like tapping the row: it
                        // answers that reply, or the root comment when the position is 0.
                        targetBean = position == 0 ? null : (CommentBean) CommentDetailFragment.this.adapter.getData().get(position);
                        showInputDialog();
                        break;
                    default:
                        break;
                }
            }
        });

        adapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                selectedPosition = position;
                CommentBean bean = (CommentBean) CommentDetailFragment.this.adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.content_cover :
                    case R.id.tv_content :
                        if (bean == null) {
                            break;
                        }
                        // The popup and its callback are created on the first long-press and then
                        // reused. For that reason the callbacks read selectedPosition and
                        // presenter state at the time they fire.
                        if (oprPopWindow == null) {
                            oprPopWindow = new CommentOprPopWindow(getContext());
                            oprPopWindow.setOnCommentOprCallback(new CommentOprPopWindow.OnCommentOprCallback() {
                                @Override
                                public void onCopy(String content) {
                                    ToastUtils.showToast("复制成功");
                                    // The comment text is copied to the system clipboard with the
                                    // legacy setText call.
                                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    cm.setText(content);
                                }

                                @Override
                                public void onReport(String commentId) {
                                    ((CommentPresenter) presenter).reportComment(feedBean.getId(), commentId);
                                }

                                @Override
                                public void onDelete(final String commentId) {
                                    // The confirmation appears only for positions other than 0, so
                                    // the root row cannot be deleted from this list. The row is
                                    // removed locally at the same moment the delete request is
                                    // sent.
                                    if (selectedPosition != 0) {
                                        DialogManager.showCommonDialog(getActivity(),
                                                "确定要删除该条评论吗？", " ", "取消", "删除", true, true,
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        ((CommentPresenter) presenter).deleteComment(feedBean.getId(), commentId);
                                                        adapter.remove(selectedPosition);
                                                    }
                                        });
                                    }
                                }
                            });
                        }
                        // Chooses the popup type. On your own comment it is 0 at position 0 and 2
                        // elsewhere, or stays -1 if the content is empty. On another user's
                        // comment it is 1 when there is text and 3 when there is none.
                        int type = -1;
                        if (bean.getUserid().equals(Preferences.getUserId())) {
                            if (!TextUtils.isEmpty(bean.getContent())) {
                                type = position == 0 ? 0 : 2;
                            }
                        } else {
                            type = TextUtils.isEmpty(bean.getContent()) ? 3 : 1;
                        }
                        oprPopWindow.setCommentInfo(type, String.valueOf(bean.getId()), bean.getContent());

                        oprPopWindow.showAsDropDown(view);
                        break;
                    default:
                        break;
                }

                return true;
            }
        });

        // The adapter's own praise callbacks, fired by the like control inside a row. They only
        // refresh the header when the liked row is the root comment.
        adapter.setOnItemClickListener(new CommentDetailAdpter.OnItemClickListener() {
            @Override
            public void onPraise(CommentBean bean) {
                UmEventUtils.onEvent(getContext(), "digg_comment", "page", "comment_detail");
                if (bean != null) {
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(), "" + bean.getId(), "digg_comment",
                            "page", String.valueOf(System.currentTimeMillis()), "comment_detail", "clk", feedBean == null ? "" : feedBean.getAbtype());

                    // The header shows whatever like count rootComment currently holds; nothing is
                    // added or subtracted here. rootComment is the same object placed at list
                    // index 0.
                    if (rootComment != null && rootComment.getId() == bean.getId()) {
                        praiseCount.setText(NumberUtils.formatCount(String.valueOf(rootComment.getLikecount())));
                        praiseCount.setTextColor(getResources().getColor(R.color.color_F25168));
                        praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);
                        praiseIcon.setVisibility(View.VISIBLE);
                        praiseAnimIcon.setVisibility(View.INVISIBLE);
                    }

                    ((CommentPresenter) presenter).praiseComment(feedBean.getId(), String.valueOf(bean.getId()));
                }
            }

            @Override
            public void onCancelPraise(CommentBean bean) {
                UmEventUtils.onEvent(getContext(), "digg_comment", "page", "comment_detail");
                if (bean != null) {
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(), "" + bean.getId(), "digg_comment",
                            "page", String.valueOf(System.currentTimeMillis()), "comment_detail", "clk", feedBean == null ? "" : feedBean.getAbtype());

                    if (rootComment != null && rootComment.getId() == bean.getId()) {
                        praiseCount.setText(NumberUtils.formatCount(String.valueOf(rootComment.getLikecount())));
                        praiseCount.setTextColor(getResources().getColor(R.color.color_333333));
                        praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                        praiseIcon.setVisibility(View.VISIBLE);
                        praiseAnimIcon.setVisibility(View.INVISIBLE);
                    }
                    ((CommentPresenter) presenter).cancelPraiseComment(feedBean.getId(), String.valueOf(bean.getId()));
                }
            }
        });
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        titleUserLayout = view.findViewById(R.id.rl_title_user);
        commentInputLayout = view.findViewById(R.id.ll_comment_input);
        commentHint = view.findViewById(R.id.tvCommentHint);
        userIcon = view.findViewById(R.id.iv_user_icon);
        // The item animator is disabled, so notifyItemChanged(0) after a like redraws the root row
        // without a change animation.
        recyclerView.setItemAnimator(null);


        praiseIcon = view.findViewById(R.id.iv_b_praise_icon);
        praiseLayout = view.findViewById(R.id.rlPraise);
        praiseCount = view.findViewById(R.id.tv_b_praise_count);
        praiseAnimIcon = view.findViewById(R.id.iv_b_praise_icon_anim);
        nicknameView = view.findViewById(R.id.tv_user_nickname);
        commentHint.setText(StringUtils.getString(R.string.comment_reply));
        // The collection and share controls in this shared layout are hidden on this screen.
        view.findViewById(R.id.iv_collection).setVisibility(View.GONE);
        view.findViewById(R.id.rl_share).setVisibility(View.GONE);

        adapter = new CommentDetailAdpter();
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        praiseLayout.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        userIcon.setOnClickListener(this);

        titleUserLayout.setOnClickListener(this);

        followButton = view.findViewById(R.id.tvFollow);
        reportView = view.findViewById(R.id.iv_report);
        reportView.setOnClickListener(this);
        followButton.setOnClickListener(this);

        view.findViewById(R.id.iv_close).setOnClickListener(this);
    }



    private void publishComment(String text) {
        // Nothing is sent when the text is empty and no media is picked. Media alone, with empty
        // text, is allowed.
        if (TextUtils.isEmpty(text) && imgPaths.size() == 0) {
            return;
        }
        // No publish is possible before the thread has loaded, because the root comment id is
        // required. This returns without a toast.
        if (rootComment == null) {
            return;
        }
        String message = "";
        // Only one publish may run at a time across the app, because this flag belongs to the
        // service class. While it is set, the user only gets a retry toast and the input is kept.
        if (CommentPublishService.publishing) {
            message = "评论正在发布中，稍后重试";
        } else {
            // A previous failed publish is cleared and announced with TYPE_COMMENT_FAIL_CANCEL
            // before the new one starts.
            if (CommentPublishService.publishFailed) {
                CommentPublishService.publishFailed = false;
                BaseEvent event = EventFactory.createEvent();
                event.type = "TYPE_COMMENT_FAIL_CANCEL";
                EventBusUtils.post(event);
            }

            CommentPublishBean bean = new CommentPublishBean();
            bean.setContent(text);
            if (imgPaths.size() > 0) {
                // imgPaths holds either images or, when isImg is false, one video path at index 0.
                if (isImg) {
                    bean.setImgPaths(imgPaths);
                } else {
                    bean.setVideoPath(imgPaths.get(0));
                }
            }
            bean.setFeedId(feedBean.getId());
            bean.setTarget("2");
            bean.setUserId(Preferences.getUserId());
            bean.setRootCommentId(String.valueOf(rootComment.getId()));
            int depth = 0;
            // A reply to a specific comment uses that comment's id and depth. Otherwise the root
            // comment id from the arguments and the root's depth are used.
            if (targetBean != null) {
                UmEventUtils.onEvent(getContext(), "comment_reply", "page", "detail");
                AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(), Preferences.getUserId(), String.valueOf(targetBean.getId()), "comment_reply",
                        "page", String.valueOf(System.currentTimeMillis()), "detail", "clk", feedBean == null ? "" : feedBean.getAbtype());

                bean.setCommentId(String.valueOf(targetBean.getId()));
                depth = targetBean.getDepth();
            } else {
                UmEventUtils.onEvent(getContext(), "comment_input", "action", "click_post");
                AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(), Preferences.getUserId(), feedBean == null ? "" : feedBean.getId(), "comment_input",
                        "action", String.valueOf(System.currentTimeMillis()), "click_post", "clk", feedBean == null ? "" : feedBean.getAbtype());

                bean.setCommentId(String.valueOf(commentId));
                depth = rootComment.getDepth();
            }
            bean.setTargetCommentDepth(depth);

            Intent it = new Intent(getContext(), CommentPublishService.class);
            it.putExtra("PUBLISH_COMMENT_BEAN", bean);
            getContext().startService(it);

            // Media and input are cleared only after the service has been started, so a blocked
            // publish keeps what the user entered.
            imgPaths.clear();
            selectList.clear();

            if (inputDialog != null) {
                inputDialog.clearInput();
                inputDialog.dismiss();
            }
            message = "正在发布中";
        }
        ToastUtils.showToast(message);
    }

    @Override
    public void onCommentDetailLoaded(CommentDetailBean bean) {
        // A null result leaves the current list and header unchanged.
        if (bean != null) {
            comments.clear();
            rootComment = bean.getRootComment();
            // The root comment is marked as replied to directly and then placed first, so list
            // position 0 always means the root.
            rootComment.setReplyDirectly(true);
            comments.add(rootComment);
            comments.addAll(bean.getComments());
            adapter.setNewData(comments);
            // Every load, including the reload after a successful comment, jumps back to the top
            // of the thread.
            layoutManager.scrollToPositionWithOffset(0, 0);

            Glide.with(this)
                    .setDefaultRequestOptions(new RequestOptions()
                            .centerCrop()
                            .dontAnimate()
                            .circleCrop()
                            .error(R.mipmap.default_header_icon)
                            .placeholder(R.mipmap.default_header_icon))
                    .load(rootComment.getUserAvatar())
                    .into(userIcon);
            nicknameView.setText(rootComment.getUserNickname());

            // The follow and report buttons are hidden when the root comment is your own.
            // Otherwise the follow button shows the state from isCurrentFollowTarget.
            if (Preferences.getUserId().equals(rootComment.getUserid())) {
                followButton.setVisibility(View.GONE);
                reportView.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                reportView.setVisibility(View.VISIBLE);

                if (rootComment.isCurrentFollowTarget()) {
                    followButton.setBackgroundResource(R.drawable.personal_button_grey_background);
                    followButton.setText(R.string.followed);
                    followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_9c9c9c));
                } else {
                    followButton.setBackgroundResource(R.drawable.personal_button_background);
                    followButton.setText(R.string.follow);
                    followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_242424));
                }
            }

            // The header like count, color and icon follow rootComment.isLiked(). For example, a
            // liked comment with 12 likes shows the pressed icon and the pink color.
            praiseCount.setText(NumberUtils.formatCount(String.valueOf(rootComment.getLikecount())));
            praiseCount.setTextColor(getResources().getColor(rootComment.isLiked() ? R.color.color_F25168 : R.color.color_333333));
            praiseIcon.setImageResource(rootComment.isLiked() ? R.mipmap.b_praise_pressed_icon : R.mipmap.b_praise_normal_icon);
        }
    }

    @Override
    public void onFeedbackText(String content) {

    }

    @Override
    public boolean isRegisterEventBus() {
        // Returning true subscribes this fragment to events, which handleEvent receives.
        return true;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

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
        if (rootComment != null) {
            // Updates the cached flag so the next tap on the follow button calls cancelFollowUser.
            // The posted event carries the followed user's id for other screens.
            rootComment.setCurrentFollowTarget(true);
            followButton.setBackgroundResource(R.drawable.personal_button_grey_background);
            followButton.setText(R.string.followed);
            followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_9c9c9c));
            BaseEvent event = EventFactory.createEvent();
            event.type = "TYPE_ATTENTION_SUCCESS";
            event.data = rootComment.getUserid();
            EventBusUtils.post(event);
        }
    }

    @Override
    public void onCancelFollowSuccess() {
        if (rootComment != null) {
            // Mirrors onFollowSuccess, so the next tap on the button follows again.
            rootComment.setCurrentFollowTarget(false);
            followButton.setBackgroundResource(R.drawable.personal_button_background);
            followButton.setText(R.string.follow);
            followButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_242424));
            BaseEvent event = EventFactory.createEvent();
            event.type = "TYPE_CANCEL_ATTENTION_SUCCESS";
            event.data = rootComment.getUserid();
            EventBusUtils.post(event);
        }
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if ("TYPE_COMMENT_SUCCESS".equals(event.type)) {
            // Only successes for this feed count, matched by comparing the event data to the feed
            // id.
            if (event.data != null && event.data.equals(feedBean.getId())) {
                // The count is stored as a string and raised only when it is numeric. For example,
                // "12" becomes "13", and a non-numeric value is left alone.
                if (StringUtils.isNumber(feedBean.getCommentcount())) {
                    int currentNum = Integer.valueOf(feedBean.getCommentcount());
                    feedBean.setCommentcount((++currentNum) + "");
                }
                // Tells other screens this feed's count changed, then reloads the thread so the
                // new reply appears in the list.
                EventBus.getDefault().post(new FeedCommentEvent(feedBean.getId()));
                ((CommentPresenter) presenter).loadCommentDetail(feedId, commentId);
                ToastUtils.showToast("评论成功");
            }
        }
    }

    protected CommentPresenter newPresenter() {
        return new CommentPresenter();
    }

    public interface OnDismissListener {
        void onDismissed();
    }

    /**
     * 相册权限被拒绝时提示去设置中开启
     */
    @PermissionFail(requestCode = 202)
    public void permissionPicFailure() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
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
                PageJumpIn.jumpToAppSettings(getContext());
            }
        });
        builder.create().show();
    }

    @PermissionSuccess(requestCode = 202)
    public void permissionPicSuccess() {
        // Called by PermissionGen once request 202 is granted.
        openGalleryForImages();
    }

    @PermissionFail(requestCode = 201)
    public void permissionVideoFailure() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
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
                PageJumpIn.jumpToAppSettings(getContext());
            }
        });
        builder.create().show();
    }

    @PermissionSuccess(requestCode = 201)
    public void permissionVideoSuccess() {
        openGalleryForVideos();
    }

    /**
     * 打开相册
     */
    public void openGalleryForImages() {
        // Passing selectList preselects the images already picked; up to maxSelectNum images are
        // allowed, with compression, the camera and GIFs enabled. The result comes back to
        // onActivityResult.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style)
                .compress(true)
                .isCamera(true)
                .isGif(true)
                .selectionMedia(selectList)
                .maxSelectNum(maxSelectNum)
                .isSelectNodata(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 打开相册选择视频
     */
    public void openGalleryForVideos() {
        // One video of 1 to 300 seconds (60 * 5) can be picked. The result comes back to
        // onActivityResult under the same CHOOSE_REQUEST code as the image picker.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .theme(R.style.picture_white_style)
                .maxSelectNum(maxVideoNum)
                .isCamera(true)
                .videoMaxSecond(60 * 5)
                .videoMinSecond(1)
                .isSelectNodata(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    // 读取外部存储权限获取
    public void requestImagePermission() {
        // Request code 202 links this request to permissionPicSuccess and permissionPicFailure.
        PermissionGen.with(this)
                .addRequestCode(202)
                .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .request();
    }

    // 读取外部存储权限获取
    public void requestVideoPermission() {
        // Request code 201 links this request to the video callbacks. Audio recording is requested
        // as well, because the camera can be used to record.
        PermissionGen.with(this)
                .addRequestCode(201)
                .permissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .request();
    }

    /**
     * 显示回复框
     */
    void showInputDialog() {
        // A user who is not logged in is sent to login and no dialog opens.
        if (Preferences.getUserInfo() == null) {
            PageJumpIn.jumpToLogin(getContext());
            return;
        }

        // The dialog is created once and only while the activity is alive. Later calls reuse it
        // and only update the reply target and media.
        if (inputDialog == null && !ActivityUtils.isActivityDestroyed(getContext())) {
            inputDialog = new InputDialog(getActivity());
            setDialogDismissListener(inputDialog);
            inputDialog.setInputCallback(new InputDialog.InputCallback() {

                @Override
                public void onPreviewMedia(int position, List<LocalMedia> selectList) {
                    PictureSelector.create(CommentDetailFragment.this)
                            .themeStyle(R.style.picture_white_style)
                            .openExternalPreview(position, selectList);
                }

                @Override
                public void onPreviewVideo(String path) {
                    PictureSelector.create(CommentDetailFragment.this)
                            .externalPictureVideo(path);
                }

                @Override
                public void onAddImage(List<LocalMedia> selectList) {
                    // Runtime permissions are needed from Android M onward; older versions open
                    // the gallery directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestImagePermission();
                    } else {
                        openGalleryForImages();
                    }
                }

                @Override
                public void onPublish(String text) {
                    publishComment(text);
                }

                @Override
                public void onAddVideo(List<LocalMedia> selectList) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestVideoPermission();
                    } else {
                        openGalleryForVideos();
                    }
                }
            });
        }

        // Sets the reply target on every call, because the same dialog serves replies to the root
        // and to any reply.
        inputDialog.setReplyComment(targetBean, StringUtils.getString(R.string.comment_reply));
        // The dialog is shown images or a video, matching how the last picker result was stored.
        if (isImg) {
            inputDialog.setImages(imgPaths, selectList);
        } else {
            inputDialog.setVideo(imgPaths, selectList, videoPath);
        }
        if (inputDialog != null && !inputDialog.isShowing()) {
            inputDialog.show();
        }
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled pick keeps the previous selection.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case PictureConfig.CHOOSE_REQUEST:
                        List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
                        if (medias != null && medias.size() > 0) {

                            // Both pickers use CHOOSE_REQUEST, so the first item's MIME type
                            // decides whether the result was images or a video.
                            if (medias.get(0).getMimeType() == PictureMimeType.ofImage()) {
                                selectList = medias;
                                imgPaths.clear();
                                for (int i = 0; i < medias.size(); i++) {
                                    // GIFs keep their original path, while other images use the
                                    // compressed path that compress(true) produces.
                                    if (PictureMimeType.isImageGif(medias.get(i).getPath())) {
                                        imgPaths.add(medias.get(i).getPath());
                                    } else {
                                        imgPaths.add(medias.get(i).getCompressPath());
                                    }
                                }
                                isImg = true;
                            } else {
                                // A video replaces any picked images: imgPaths then holds only the
                                // video path and isImg switches to false.
                                videoPath = medias.get(0).getPath();
                                imgPaths.clear();
                                imgPaths.add(videoPath);
                                isImg = false;
                            }
                            // Reopens the input dialog so the user sees the new selection.
                            showInputDialog();
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_report:
                // Reports the root comment, using feedId from the arguments.
                if (rootComment != null) {
                    ((CommentPresenter) presenter).reportComment(feedId, String.valueOf(rootComment.getId()));
                }
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tvFollow:
                // The follow button needs a network connection and a login, and calls follow or
                // unfollow based on the cached state.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    if (LoginUtils.isLoggedIn()) {
                        if (rootComment != null) {
                            if (rootComment.isCurrentFollowTarget()) {
                                ((CommentPresenter) presenter).cancelFollowUser(rootComment.getUserid());
                            } else {
                                ((CommentPresenter) presenter).followUser(rootComment.getUserid());
                            }
                        }
                    } else {
                        PageJumpIn.jumpToLogin(getContext());
                    }
                } else {
                    ToastUtils.showToast(StringUtils.getString(R.string.no_network));
                }
                // TYPE_FOLLOW_OTHERS is posted after every tap, whichever branch ran.
                BaseEvent event = EventFactory.createEvent();
                event.type = "TYPE_FOLLOW_OTHERS";
                EventBusUtils.post(event);
                break;
            case R.id.rlPraise:
                if (rootComment == null) {
                    break;
                }
                // The like is toggled optimistically: the request is sent and the liked flag and
                // count are changed locally at once. For example, 5 unliked becomes 6 liked.
                if (!rootComment.isLiked()) {
                    praiseIcon.setVisibility(View.INVISIBLE);
                    praiseAnimIcon.setVisibility(View.VISIBLE);
                    praiseAnimIcon.setImageResource(R.drawable.praise_animation_list);
                    // The praise_animation_list drawable is cast to AnimationDrawable and played
                    // in place of the static icon.
                    AnimationDrawable anim = (AnimationDrawable) praiseAnimIcon.getDrawable();
                    anim.start();
                    ((CommentPresenter) presenter).praiseComment(feedBean.getId(), String.valueOf(rootComment.getId()));
                    rootComment.setLiked(true);
                    rootComment.setLikecount(rootComment.getLikecount()+1);
                } else {
                    praiseIcon.setVisibility(View.VISIBLE);
                    praiseAnimIcon.setVisibility(View.INVISIBLE);
                    ((CommentPresenter) presenter).cancelPraiseComment(feedBean.getId(), String.valueOf(rootComment.getId()));
                    rootComment.setLiked(false);
                    rootComment.setLikecount(rootComment.getLikecount()-1);
                }
                praiseCount.setText(NumberUtils.formatCount(String.valueOf(rootComment.getLikecount())));
                praiseCount.setTextColor(getResources().getColor(rootComment.isLiked() ? R.color.color_F25168 : R.color.color_333333));
                praiseIcon.setImageResource(rootComment.isLiked() ? R.mipmap.b_praise_pressed_icon : R.mipmap.b_praise_normal_icon);
                // The root row shares rootComment with the header, so it is redrawn to show the
                // new like state.
                adapter.notifyItemChanged(0);
                break;
            case R.id.iv_user_icon:
            case R.id.tv_user_nickname:
                if (rootComment != null) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setAvatar(rootComment.getUserAvatar());
                    userInfo.setId(rootComment.getUserid());
                    userInfo.setNickname(rootComment.getUserNickname());

                    PageJumpIn.jumpToPersonalCenter(getContext(), userInfo);
                }
                break;
            case R.id.ll_comment_input:
                // The bottom input bar always answers the root comment.
                targetBean = null;
                showInputDialog();
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            feedBean = (FeedListBean) bundle.getSerializable("FEED_BEAN");
            // If the arguments exist, they must contain a feed bean, because its id is read
            // immediately.
            feedId = feedBean.getId();
            commentId = bundle.getString("FEED_COMMENT_ID");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment_detail, container, false);
        initViews(view);
        setListeners();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // A peek height equal to the screen height, together with the MATCH_PARENT height, makes
        // the sheet open fully expanded.
        int peekHeight = ScreenUtils.getScreenHeight(getContext());

        if (dialog != null) {
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            // A transparent sheet background lets the layout's own background show through.
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);

            // This replaces any dismiss listener the dialog already had, so the fragment's own
            // dismiss handling is called from here before the owner's OnDismissListener.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    CommentDetailFragment.this.onDismiss(dialogInterface);
                    if (dismissListener != null) {
                        dismissListener.onDismissed();
                    }
                }
            });

            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams atr = window.getAttributes();
                // The window does not resize or pan for the keyboard; typing happens in the
                // separate InputDialog.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                window.setAttributes(atr);
            }
        }

        View view = getView();
        if (view != null) {
            // The fragment view's parent is the bottom sheet inside the dialog's
            // CoordinatorLayout, and its behavior is cast to BottomSheetBehavior to set the peek
            // height.
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
            CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
            if (behavior != null) {
                ((BottomSheetBehavior) behavior).setPeekHeight(peekHeight);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The thread is loaded only after the views exist, because onCommentDetailLoaded writes to
        // the adapter and the header views.
        super.onViewCreated(view, savedInstanceState);
        ((CommentPresenter) presenter).loadCommentDetail(feedId, commentId);
    }
}
