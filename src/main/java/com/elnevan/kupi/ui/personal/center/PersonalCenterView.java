/*
 * Each piece of the personal page reaches the screen through its own call, so the screen can fill
 * them in any order; the follow, unfollow and onDataLoaded calls carry no data.
 */
package com.elnevan.kupi.ui.personal.center;

import com.elnevan.kupi.bean.RongStatusBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.bean.UserOtherBean;

/**
 * 个人主页的View：展示用户信息、关注关系与计数、私信状态，关注/取消关注的结果
 */
public interface PersonalCenterView {

    void showUserInfo(UserInfo userInfo);

    void showOtherUserInfo(UserOtherBean bean);

    void showRongStatus(RongStatusBean bean);

    void onFollowSuccess();

    void onUnfollowSuccess();

    void onDataLoaded();
}
