/*
 * Builds the signed-in user's page. onCreateView binds the header, puts three child tab fragments
 * under a SlidingTabLayout, creates the PersonalCenterPresenter and calls showUser. showUser reads
 * the stored UserInfo, shows either the login entry or the user header, and asks the presenter for
 * counts, which come back through showOtherUserInfo. Child tabs push their totals and interaction
 * badges in through setTabCount and setInteractCounts. EventBus events for sign-in, sign-out,
 * profile edits, follow-list changes and page refreshes rerun showUser.
 */
package com.elnevan.kupi.ui.home.fragment.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.ViewPagerFragmentAdapter;
import com.elnevan.kupi.bean.RongStatusBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.bean.UserOtherBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseFragment;
import com.elnevan.kupi.ui.home.fragment.personal.Praise.PraiseFragment;
import com.elnevan.kupi.ui.home.fragment.personal.comment.CommentFragment;
import com.elnevan.kupi.ui.home.fragment.personal.publish.PublishFragment;
import com.elnevan.kupi.ui.personal.SettingActivity;
import com.elnevan.kupi.ui.personal.center.PersonalCenterPresenter;
import com.elnevan.kupi.ui.personal.center.PersonalCenterView;
import com.elnevan.kupi.utils.GlideCircleTransform;
import com.elnevan.kupi.utils.NumberUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.StringUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.widget.MsgView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页“我的”tab：登录用户的头像、昵称、签名和计数，下面是发表、评论、点赞三个tab。
 * HomeNewActivity adds it under the tag "tag_personal", where the tab fragments find it to show
 * their totals. Signed out, only the login entry is shown.
 */
public class RevisionPersonalFragment extends BaseFragment implements View.OnClickListener, PersonalCenterView {
    private View loginLayout;
    private View userLayout;
    private ImageView userIcon;
    private TextView nicknameText;
    private TextView signatureText;
    private TextView praiseCount;
    private TextView commentCount;
    private TextView attentionCount;
    private TextView fansCount;
    private SlidingTabLayout tabLayout;
    /**
     * Tab titles in pager order; setTabCount rebuilds a title from these, so a new count replaces
     * the old one instead of stacking onto it.
     */
    private String[] titles;
    /**
     * Uses this fragment as its view; only loadFollowInfo is called here, so of the view callbacks
     * only showOtherUserInfo does anything.
     */
    private PersonalCenterPresenter centerPresenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_revision_personal, container, false);
        loginLayout = view.findViewById(R.id.rl_login);
        userLayout = view.findViewById(R.id.ll_user);
        userIcon = view.findViewById(R.id.iv_user_icon);
        nicknameText = view.findViewById(R.id.tv_nickname);
        signatureText = view.findViewById(R.id.tv_signature);
        praiseCount = view.findViewById(R.id.tv_praise_count);
        commentCount = view.findViewById(R.id.tv_comment_count);
        attentionCount = view.findViewById(R.id.tv_attention_count);
        fansCount = view.findViewById(R.id.tv_fans_count);
        tabLayout = view.findViewById(R.id.tl_tab_layout);
        loginLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        view.findViewById(R.id.iv_edit_btn).setOnClickListener(this);
        view.findViewById(R.id.iv_setting).setOnClickListener(this);
        view.findViewById(R.id.ll_attention).setOnClickListener(this);
        view.findViewById(R.id.ll_fans).setOnClickListener(this);

        // This order fixes the tab indexes 0, 1 and 2 that setTabCount and the badges in
        // setInteractCounts rely on, and it must match titles.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new PublishFragment());
        fragments.add(new CommentFragment());
        fragments.add(new PraiseFragment());
        titles = new String[]{StringUtils.getString(R.string.personal_center_publish),
                StringUtils.getString(R.string.personal_center_comment),
                StringUtils.getString(R.string.personal_center_praise)};
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        // With three pages, a limit of 2 keeps every tab fragment alive from any position, so each
        // can keep reporting its total while not shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new ViewPagerFragmentAdapter(getChildFragmentManager(), fragments, titles));
        tabLayout.setViewPager(viewPager);

        // Created before showUser, which calls loadFollowInfo on it.
        centerPresenter = new PersonalCenterPresenter(this);
        showUser();
        return view;
    }

    /**
     * The stored user's header, and its follow and fan counts from the server.
     */
    private void showUser() {
        UserInfo user = Preferences.getUserInfo();
        // Exactly one of the two layouts is visible: the login entry when no user is stored,
        // otherwise the user header.
        loginLayout.setVisibility(user == null ? View.VISIBLE : View.GONE);
        userLayout.setVisibility(user == null ? View.GONE : View.VISIBLE);
        if (user == null) {
            return;
        }
        // The avatar is center-cropped into a circle; the default header icon shows while it loads
        // and when the load fails.
        Glide.with(this).setDefaultRequestOptions(new RequestOptions().centerCrop()
                .transform(new GlideCircleTransform())
                .error(R.mipmap.default_header_icon)
                .placeholder(R.mipmap.default_header_icon))
                .load(user.getAvatar())
                .into(userIcon);
        nicknameText.setText(user.getNickname());
        // A null or empty introduction shows the no-signature text instead.
        signatureText.setText(!TextUtils.isEmpty(user.getIntroduce()) ? user.getIntroduce() : StringUtils.getString(R.string.no_signature));
        // The counts arrive later in showOtherUserInfo; until then the count views keep what they
        // held.
        centerPresenter.loadFollowInfo(user.getId());
    }

    /**
     * tab 0 发表, 1 评论, 2 点赞: the title shows the tab's total.
     */
    public void setTabCount(int tab, int count) {
        // Before onCreateView there is no tab layout, and the call is dropped. The title becomes
        // titles[tab], a space, then the count passed through NumberUtils.formatCount. For
        // example, tab 2 with count 8 shows the praise title followed by the formatted 8.
        if (tabLayout != null) {
            tabLayout.getTitleView(tab).setText(titles[tab] + " " + NumberUtils.formatCount(String.valueOf(count)));
        }
    }

    /**
     * 获赞、优质评论 in the header; 被回复 and 新回复 as badges on the publish and comment tabs.
     */
    public void setInteractCounts(String beLikedCount, String excellentCommentCount, String feedInteractCount, String commentInteractCount) {
        // Returns early until the view exists. praiseCount is also written by showOtherUserInfo,
        // so whichever answer lands last decides what it shows.
        if (tabLayout == null) {
            return;
        }
        praiseCount.setText(NumberUtils.formatCount(beLikedCount));
        commentCount.setText(NumberUtils.formatCount(excellentCommentCount));
        showBadge(tabLayout.getMsgView(0), feedInteractCount);
        showBadge(tabLayout.getMsgView(1), commentInteractCount);
    }

    private void showBadge(MsgView badge, String count) {
        // A null, empty or "0" count hides the badge. The text is still set, so "0" is written but
        // not seen, while "5" shows 5.
        boolean shown = !TextUtils.isEmpty(count) && !"0".equals(count);
        badge.setVisibility(shown ? View.VISIBLE : View.GONE);
        badge.setText(count);
    }

    @Override
    public void onClick(View v) {
        // Read on each click so it reflects any sign-in or sign-out since the view was built; the
        // follow and fan entries do nothing without a user.
        UserInfo user = Preferences.getUserInfo();
        switch (v.getId()) {
            case R.id.rl_login:
                PageJumpIn.jumpToLogin(getActivity());
                break;
            case R.id.ll_user:
                PageJumpIn.jumpToPersonalCenter(getActivity(), user);
                break;
            case R.id.iv_edit_btn:
                PageJumpIn.jumpToEditProfile(getActivity());
                break;
            case R.id.iv_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.ll_attention:
                if (user != null) {
                    PageJumpIn.jumpToFollowList(getActivity(), user.getId(), "TYPE_FOLLOW");
                }
                break;
            case R.id.ll_fans:
                if (user != null) {
                    PageJumpIn.jumpToFollowList(getActivity(), user.getId(), "TYPE_FANS");
                }
                break;
        }
    }

    @Override
    public boolean isRegisterEventBus() {
        // Opts in so that handleEvent receives the app's BaseEvents.
        return true;
    }

    @Override
    public void handleEvent(BaseEvent event) {
        // userLayout is null until onCreateView has run, so events that arrive earlier are
        // ignored; onCreateView calls showUser anyway. Any other event type leaves the page as it
        // is.
        if (userLayout != null && ("TYPE_LOGIN_SUCCESS".equals(event.type) || "TYPE_MODIFY_PROFILE_SUCCESS".equals(event.type)
                || "TYPE_LOGOUT_SUCCESS".equals(event.type) || "TYPE_LIST_FOLLOW".equals(event.type)
                || "TYPE_REFRESH_MY_PAGE".equals(event.type))) {
            showUser();
        }
    }

    @Override
    public void showOtherUserInfo(UserOtherBean bean) {
        // A null payload leaves all three counts unchanged.
        if (bean != null) {
            praiseCount.setText(NumberUtils.formatCount(bean.getBeLikedCount()));
            attentionCount.setText(NumberUtils.formatCount(bean.getFollowingCount()));
            fansCount.setText(NumberUtils.formatCount(bean.getFollowerCount()));
        }
    }

    /**
     * This screen never requests user info, Rong status or follow changes, so these callbacks stay
     * empty.
     */
    @Override
    public void showUserInfo(UserInfo userInfo) {
    }

    @Override
    public void showRongStatus(RongStatusBean bean) {
    }

    @Override
    public void onFollowSuccess() {
    }

    @Override
    public void onUnfollowSuccess() {
    }

    @Override
    public void onDataLoaded() {
    }
}
