/*
 * Defines both sides of the user list screen. The presenter takes requests from the view and
 * answers page 0 through showUserList or showRefreshError, and later pages through appendUserList
 * or showLoadMoreError.
 */
package com.elnevan.kupi.ui.news.userlist;

import com.elnevan.kupi.bean.UserInfo;

import java.util.List;

public interface UserlistContract {
    interface IPresonallistView {
        void setPresenter(IPresonallistPresenter presenter);

        void showUserList(List<UserInfo> user);

        void hideLoading();

        void appendUserList(List<UserInfo> user);

        void showRefreshError();

        void showLoadMoreError();

        void onFollowSuccess();

        void onUnfollowSuccess();
    }


    interface IPresonallistPresenter {

        void followUser(String userId);

        void loadUserList(String userId, String pageIndex, String messageId);

        void unfollowUser(String id);
    }
}
