/*
 * Pairs the user search view and presenter: the view gets first pages, appended pages and
 * failures, and the presenter takes search and follow or unfollow requests keyed by user id.
 */
package com.elnevan.kupi.ui.search.all.user;

import com.elnevan.kupi.bean.FollowUserList;

public interface UserSearchContract
{
    interface ISearchView
    {
        void showUsers(FollowUserList users);

        void setPresenter(ISearchPresenter presenter);

        void appendUsers(FollowUserList users);

        void hideLoading();

        void showNetworkError();

        void loadMoreFailed();
    }

    interface ISearchPresenter
    {
        void search(String keyword, String page);

        void attention(String targetId);

        void cancelAttention(String targetId);
    }
}
