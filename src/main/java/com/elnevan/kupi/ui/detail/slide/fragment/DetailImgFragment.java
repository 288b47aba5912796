/*
 * Shows one image post in detail: a header added to the inherited comment list carries the
 * author's avatar, nickname, tag, topic-linked text, image grid and publish time, and a top user
 * bar repeats the author details once the list has scrolled far enough. onCreateView runs the base
 * setup, then initImgViews looks up the views and incrementShareCount fills them from the
 * inherited feedBean. onClick handles back, profile, report and follow taps. Follow state lives on
 * feedBean's UserInfo and updateFollowState copies it onto both follow buttons. onPause and
 * onResume share the needsRefresh flag to redraw the image grid after the fragment comes back.
 */
package com.elnevan.kupi.ui.detail.slide.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.FeedImageAdapter;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.DialogManager;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.GlideCircleTransform;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.StatusBarUtil;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.TimeUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.widget.DialogView;
import com.elnevan.kupi.widget.SlantedTextView;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionSuccess;

public class DetailImgFragment extends DetailBaseFragment {

    /**
     * The tag, verify icon, avatar, time, nickname, content, image grid and follow button come
     * from the inflated header. The top* views and the report layout come from the fragment's own
     * layout, so author details are written to two sets of views.
     */
    private SlantedTextView tagView;
    private TextView followButton;
    private TextView nicknameView;
    private View topUserBar;
    private ImageView topAvatarView;
    private TextView topNicknameView;
    private View topVerifyIcon;
    private TextView topTimeView;
    private TextView topFollowButton;
    private ImageView verifyIcon;
    private ImageView avatarView;
    private TextView timeView;
    private TextView contentView;
    private RecyclerView imageList;
    private LinearLayout reportLayout;
    private DialogView reportDialog;
    private LinearLayout topLayout;
    /**
     * Set on every pause and cleared only in onResume, and only once the image grid has actually
     * been refreshed.
     */
    private boolean needsRefresh = false;


    /**
     * Returns either a span holding "#name#" followed by the content, with only the prefix
     * coloured and clickable, or the raw content. For topic "cats" and content "hi" the text is
     * "#cats#hi" and both spans cover 0 to 6. Without a topic name a null content is returned
     * unchanged, and the caller hides the view for it.
     */
    private CharSequence buildTopicContent(FeedListBean feed) {
        TopicBean.TopicInfo topic = feed.getTopicInfo();
        if (topic != null && !TextUtils.isEmpty(topic.getName())) {
            // LinkMovementMethod is what passes taps on to the ClickableSpan, so the topic prefix
            // is not clickable without it. It is set only when a topic is present.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            String topicStr = "#" + topic.getName() + "#";
            // A null content becomes an empty string so that the concatenation does not produce
            // the text "null" after the topic.
            String content = feed.getContent() == null ? "" : feed.getContent();
            SpannableString topicSp = new SpannableString(topicStr + content);
            topicSp.setSpan(new ForegroundColorSpan(Color.parseColor("#8628D1")), 0, topicStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            //设置点击事件
            topicSp.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    UmEventUtils.onEvent(getContext(), "topic_detail", "enter", "detail");
                    // The click handler reads the feedBean field rather than the feed argument, so
                    // it uses whatever post the fragment holds at tap time.
                    AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(), Preferences.getUserId(), feedBean == null ? "" : feedBean.getId(), "topic_detail", "enter", System.currentTimeMillis()+"", "detail","clk",feedBean == null ? "" : feedBean.getAbtype());
                    PageJumpIn.jumpToTopicDetail(getContext(), feedBean.getTopicInfo());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Keeps the default link underline off the topic prefix while the colour span
                    // still applies.
                    ds.setUnderlineText(false);
                }
            }, 0, topicStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return topicSp;
        } else {
            return feed.getContent();
        }
    }

    @Override
    public void onCommentDetailDismissed() {
        super.onCommentDetailDismissed();
    }

    @Override
    public void onLoadStart() {
        super.onLoadStart();
    }

    /**
     * Depends on commentAdapter and commentList from the base class, which must already exist when
     * this runs. Header views are looked up in headerView, and the bar, report and back views are
     * looked up in container.
     */
    void initImgViews(View container) {
        topLayout = container.findViewById(R.id.llTop);
        // On M and above, the top layout is padded by StatusBarUtil.getStatusBarHeight so its
        // content is not drawn under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            topLayout.setPadding(0, StatusBarUtil.getStatusBarHeight((Context) getActivity()), 0, 0);
        }
        // Inflating with a null parent means the layout params on the header's root element are
        // not applied.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.detail_img_header_item, null);
        // As a header of the comment adapter, the post body scrolls together with the comments
        // instead of staying fixed above them.
        commentAdapter.addHeaderView(headerView);
        tagView = headerView.findViewById(R.id.feed_tag);
        verifyIcon = headerView.findViewById(R.id.iv_v_icon);
        verifyIcon.setOnClickListener(this);
        avatarView = headerView.findViewById(R.id.iv_user_icon);
        timeView = headerView.findViewById(R.id.tv_time);
        followButton = headerView.findViewById(R.id.tvFollow);
        followButton.setOnClickListener(this);
        nicknameView = headerView.findViewById(R.id.tv_user_nickname);
        nicknameView.setOnClickListener(this);
        reportLayout = container.findViewById(R.id.ll_report);
        reportLayout.setOnClickListener(this);
        contentView = headerView.findViewById(R.id.tv_content);
        imageList = headerView.findViewById(R.id.gv_image);
        // With nested scrolling off, the image grid does not take scroll gestures away from the
        // outer comment list.
        imageList.setNestedScrollingEnabled(false);
        container.findViewById(R.id.iv_back).setOnClickListener(this);

        topUserBar = container.findViewById(R.id.rl_user_top);
        topAvatarView = container.findViewById(R.id.iv_user_icon_top);
        topNicknameView = container.findViewById(R.id.tv_user_nickname_top);
        topVerifyIcon = container.findViewById(R.id.iv_v_icon_top);
        topTimeView = container.findViewById(R.id.tv_time_top);
        topFollowButton = container.findViewById(R.id.tv_follow_top);
        topFollowButton.setOnClickListener(this);

        topNicknameView.setOnClickListener(this);
        topAvatarView.setOnClickListener(this);
        // Fills every view straight away. If feedBean is null this returns at once and the header
        // stays blank.
        incrementShareCount(feedBean);
        // Show the top user bar once the list has scrolled past the threshold
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // mTotalDy is a running sum of vertical scroll in pixels. With a threshold of 144 px,
            // scrolling down 150 shows the bar, and scrolling back up 10 (total 140) hides it
            // again.
            int mTotalDy = 0;
            int scrollThreshold = ScreenUtils.dp2px(getContext(), 48.0F);
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mTotalDy += dy;
                topUserBar.setVisibility(Math.abs(mTotalDy) > scrollThreshold ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Writes one post into the header and top bar. The hot flag wins over the high-quality flag
     * when both are "1", and with neither set the tag is hidden. The tag, verify icon, content and
     * grid are shown or hidden every time. The nickname, avatar, follow and time views are written
     * only when their data is present, so old values can remain.
     */
    public void incrementShareCount(FeedListBean feed) {
        if (feed == null)
            return;
        if ("1".equals(feed.getIshot())) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText("热门");
            tagView.setSlantedBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_F25168));
            tagView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else if ("1".equals(feed.getHighquality())) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText("精选");
            tagView.setSlantedBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_FED743));
            tagView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_242424));
        } else {
            tagView.setVisibility(View.GONE);
        }
        // Only the header verify icon follows isVip here. topVerifyIcon is not changed by this
        // method.
        if (feed.getUserInfo() != null && "1".equals(feed.getUserInfo().getIsVip())) {
            verifyIcon.setVisibility(View.VISIBLE);
        } else {
            verifyIcon.setVisibility(View.GONE);
        }
        CharSequence topicContent = buildTopicContent(feed);
        // TextUtils.isEmpty treats both null and an empty string as empty, so a post without text
        // hides the content view.
        contentView.setVisibility(TextUtils.isEmpty(topicContent) ? View.GONE : View.VISIBLE);
        contentView.setText(topicContent);
        UserInfo userInfo = feed.getUserInfo();
        if (userInfo != null) {
            // Avatars are loaded only when ActivityUtils.isActivityDestroyed returns false.
            // Otherwise the previous images stay in place.
            if (!ActivityUtils.isActivityDestroyed(getContext())) {
                Glide.with(this).setDefaultRequestOptions(new RequestOptions().centerCrop().transform(new GlideCircleTransform()).error(R.mipmap.default_header_icon).placeholder(R.mipmap.default_header_icon)).load(userInfo.getAvatar()).into(avatarView);
                Glide.with(this).setDefaultRequestOptions(new RequestOptions().centerCrop().transform(new GlideCircleTransform()).error(R.mipmap.default_header_icon).placeholder(R.mipmap.default_header_icon)).load(userInfo.getAvatar()).into(topAvatarView);
            }
            nicknameView.setText(userInfo.getNickname());
            topNicknameView.setText(userInfo.getNickname());
            // Follow buttons are shown unless Preferences.getUserInfo() is non-null and its id
            // equals the author's id. A null author id also shows them.
            if (Preferences.getUserInfo() == null || userInfo.getId() == null ||
                    !userInfo.getId().equals(Preferences.getUserInfo().getId())) {
                updateFollowState(userInfo);
                followButton.setVisibility(View.VISIBLE);
                topFollowButton.setVisibility(View.VISIBLE);
            } else {
                followButton.setVisibility(View.GONE);
                topFollowButton.setVisibility(View.GONE);
            }
        }
        // Column count depends on the image count: 1 gives one column, 2 or 4 give two, and
        // anything else gives three. For example, 4 images form a 2x2 grid and 5 images fill three
        // columns over two rows.
        if (feed.getImglist() != null && feed.getImglist().size() > 0) {
            imageList.setVisibility(View.VISIBLE);
            int span = 3;
            int size = feed.getImglist().size();
            if (size == 1) {
                span = 1;
            } else if (feed.getImglist().size() == 2 || feed.getImglist().size() == 4) {
                span = 2;
            }
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), span);
            imageList.setLayoutManager(layoutManager);
            FeedImageAdapter feedImageAdapter = new FeedImageAdapter(getContext(), feed.getImglist(), feed, 3, true);
            imageList.setAdapter(feedImageAdapter);
        } else {
            imageList.setVisibility(View.GONE);
        }
        avatarView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        // A timestamp of zero or less leaves both time views unchanged.
        long createTimestamp = feed.getCreatetimestamp();
        if (createTimestamp > 0L) {
            timeView.setText(TimeUtils.formatPublishTime(createTimestamp));
            topTimeView.setText(TimeUtils.formatPublishTime(createTimestamp));
        }

    }

    /**
     * Maps the two follow flags onto the text and background of both buttons. currentFollowTarget
     * 0 shows the follow label. When it is 1, targetFollowCurrent 0 shows the followed label and 1
     * shows the mutual label. Any other value leaves the buttons as they were.
     */
    void updateFollowState(UserInfo userInfo) {
        if (userInfo.getCurrentFollowTarget() == 0) {
            followButton.setBackgroundResource(R.drawable.personal_button_background);
            topFollowButton.setBackgroundResource(R.drawable.personal_button_background);
            followButton.setText("关注");
            topFollowButton.setText("关注");
        } else if (userInfo.getCurrentFollowTarget() == 1) {
            if (userInfo.getTargetFollowCurrent() == 0) {
                followButton.setBackgroundResource(R.drawable.personal_button_grey_background);
                topFollowButton.setBackgroundResource(R.drawable.personal_button_grey_background);
                followButton.setText("已关注");
                topFollowButton.setText("已关注");
            } else if (userInfo.getTargetFollowCurrent() == 1) {
                followButton.setBackgroundResource(R.drawable.personal_button_grey_background);
                topFollowButton.setBackgroundResource(R.drawable.personal_button_grey_background);
                followButton.setText("相互关注");
                topFollowButton.setText("相互关注");
            }
        }
    }

    @Override
    public void onLoadProgress() {
        super.onLoadProgress();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_img;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The base class handles the click first, then each id is handled here. Ids not listed
        // fall through with no extra action.
        switch (view.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.iv_user_icon:
            case R.id.tv_user_nickname:
            case R.id.iv_user_icon_top:
            case R.id.tv_user_nickname_top:
                // Taps on the avatar or nickname do nothing without a post. For anonymous posts
                // the analytics event is still sent, then a toast replaces the jump to the profile
                // page.
                if(feedBean == null){
                    return;
                }
                UmEventUtils.onEvent(getContext(), "other_profile", "enter", "detail_post");
                AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(), Preferences.getUserId(), feedBean == null ? "" : feedBean.getId(), "other_profile", "enter", System.currentTimeMillis()+"", "detail_post","clk",feedBean == null ? "" : feedBean.getAbtype());
                if (feedBean.getUserInfo() != null) {
                    if(1 == feedBean.getIsAnonymous()){
                        ToastUtils.showToast(R.string.no_jump_personal_center_tip);
                        return;
                    }
                    PageJumpIn.jumpToPersonalCenter(getContext(), feedBean.getUserInfo());
                }
                break;
            case R.id.ll_report:
                // Reporting is refused when Preferences.getUserId() equals the author's id. The
                // dialog is not shown in that case.
                if (Preferences.getUserInfo() != null && feedBean != null && feedBean.getUserInfo() != null
                        && Preferences.getUserId().equals(feedBean.getUserInfo().getId())) {
                    ToastUtils.showToast("不可举报自己的发帖");
                    break;
                }
                // The dialog listener receives the tapped option as a TextView, and its text is
                // sent as the report reason. The dialog is kept in reportDialog so the listener
                // can dismiss it before reporting.
                reportDialog = DialogManager.showReportDialog(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportDialog.dismiss();
                        if (feedBean != null) {
                            presenter.reportFeed(feedBean.getId(), Preferences.getUserId(), ((TextView) v).getText().toString());
                        }
                    }
                });
                break;
            case R.id.tvFollow:
            case R.id.tv_follow_top:
                // A user who is not logged in is sent to login, and follow state stays unchanged.
                // The same happens, with a toast, when there is no network.
                if (Preferences.getUserInfo() == null) {
                    PageJumpIn.jumpToLogin(getActivity());
                    break;
                }
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                    break;
                }
                // The local flag is flipped before the presenter request is made, so the buttons
                // change at once without waiting for the server.
                if (feedBean.getUserInfo().getCurrentFollowTarget() == 1) {
                    feedBean.getUserInfo().setCurrentFollowTarget(0);
                    presenter.unfollowUser(feedBean.getUserInfo().getId());
                } else {
                    feedBean.getUserInfo().setCurrentFollowTarget(1);
                    presenter.followUser(feedBean.getUserInfo().getId());
                }
                updateFollowState(feedBean.getUserInfo());

                // Posts the post id together with the new follow state ("1" after following, "0"
                // after unfollowing) on the event bus, so other screens listening for this type
                // can update.
                BaseEvent baseEvent = EventFactory.createEvent();
                baseEvent.type = "TYPE_FALLOW";
                baseEvent.data = feedBean.getId() + "";
                baseEvent.value = feedBean.getUserInfo().getCurrentFollowTarget() + "";
                EventBusUtils.post(baseEvent);
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class creates the view, and its return value is what gets passed to
        // initImgViews and returned.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // initImgViews looks up views inside the view returned by super.onCreateView, so it must run
        // after that call.
        initImgViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause marks the image grid for a refresh on the next resume.
        needsRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh happens only when the grid is visible and has an adapter. Otherwise the flag
        // stays set until a later resume meets both conditions.
        if (needsRefresh && imageList.getVisibility() == View.VISIBLE && imageList.getAdapter() != null) {
            imageList.getAdapter().notifyDataSetChanged();
            needsRefresh = false;
        }
    }

    /**
     * The PermissionGen annotations route the results for request codes 201 and 202 to these four
     * methods, each of which just calls the base implementation.
     */
    @Override
    @PermissionSuccess(requestCode = 201)
    public void permissionVideoSuccess() {
        super.permissionVideoSuccess();
    }

    @Override
    @PermissionFail(requestCode = 201)
    public void permissionVideoFailure() {
        super.permissionVideoFailure();
    }

    @Override
    @PermissionSuccess(requestCode = 202)
    public void permissionPicSuccess() {
        super.permissionPicSuccess();
    }

    @Override
    @PermissionFail(requestCode = 202)
    public void permissionPicFailure() {
        super.permissionPicFailure();
    }
}
