/*
 * Links the user search view to a new UserSearchModel and registers itself with the view from its
 * constructor. Search results are routed by the page string, first page against later pages.
 */
package com.elnevan.kupi.ui.search.all.user;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.FollowUserList;
import com.elnevan.kupi.impl.OnLoadListener;

public class UserSearchPresenter implements UserSearchContract.ISearchPresenter
{
    private UserSearchContract.ISearchView view;
    private UserSearchModel model;

    public UserSearchPresenter(UserSearchContract.ISearchView view)
    {
        this.view = view;
        this.model = new UserSearchModel();
        view.setPresenter(this);
    }

    @Override
    public void search(String keyword, final String page)
    {
        model.searchUsers(keyword, page, new OnLoadListener()
        {
            @Override
            public void onLoadSuccess(Bean data)
            {
                view.hideLoading();
                // Exact string match: page "0" replaces the list through showUsers, while "3"
                // appends through appendUsers. Any other string, even "00", counts as a later
                // page.
                if ("0".equals(page))
                {
                    view.showUsers((FollowUserList) data.getData());
                }
                else
                {
                    view.appendUsers((FollowUserList) data.getData());
                }
            }

            @Override
            public void onLoadFailed(Throwable throwable, int code)
            {
                view.hideLoading();
                // A first-page failure only shows a toast, while a later-page failure lets the
                // view roll back its page count.
                if ("0".equals(page))
                {
                    view.showNetworkError();
                }
                else
                {
                    view.loadMoreFailed();
                }
            }
        });
    }

    @Override
    public void attention(String targetId)
    {
        // Both follow calls go straight to the model, which reports nothing back.
        model.attention(targetId);
    }

    @Override
    public void cancelAttention(String targetId)
    {
        model.cancelAttention(targetId);
    }
}
