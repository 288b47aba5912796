package com.elnevan.kupi.ui.personal.center.followfans;

import com.elnevan.kupi.bean.FollowUserList;

/**
 * Contract of the follow / fans lists. The view receives its presenter through setPresenter.
 */
public interface FollowFansContract {

    interface IFollowFansView {
        void setPresenter(IFollowFansPresenter presenter);

        void showLoading();

        void hideLoading();

        /**
         * 第一页，替换列表
         */
        void showList(FollowUserList result);

        void appendList(FollowUserList result);

        void showNetworkError();

        void loadMoreFailed();

        void postFollowListEventOnFollow();

        void postFollowListEventOnCancel();
    }

    interface IFollowFansPresenter {
        /**
         * type "TYPE_FOLLOW" or "TYPE_FANS"; page "0" is the first page.
         */
        void loadList(String type, String userId, String page);

        void follow(String userId);

        void unfollow(String userId);
    }
}
