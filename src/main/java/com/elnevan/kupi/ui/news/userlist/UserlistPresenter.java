/*
 * Connects the list view to UserlistModel: each call starts a model request and turns its callback
 * into one view method. List results are routed by whether the page text is "0", and follow or
 * unfollow results reach the view only when the response code is 1.
 */
package com.elnevan.kupi.ui.news.userlist;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.impl.OnLoadListener;

import java.util.List;

public class UserlistPresenter implements UserlistContract.IPresonallistPresenter{
    private UserlistContract.IPresonallistView view;
    private UserlistModel model;

    public UserlistPresenter(UserlistContract.IPresonallistView view) {
        this.view = view;
        model = new UserlistModel();
        // The constructor hands itself to the view, so the view holds this presenter as soon as
        // construction returns.
        view.setPresenter(this);
    }

    @Override
    public void loadUserList(String userId, final String pageIndex, String messageId) {
        model.requestUserList(userId, pageIndex, messageId,new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean t) {
                view.hideLoading();
                // The page text is compared, not parsed: "0" replaces the list, and any other
                // string, such as "3", appends to it.
                if ("0".equals(pageIndex)) {
                    view.showUserList((List) t.getData());
                } else {
                    view.appendUserList((List) t.getData());
                }
            }

            @Override
            public void onLoadFailed(Throwable error, int errorCode) {
                view.hideLoading();
                if ("0".equals(pageIndex)) {
                    view.showRefreshError();
                } else {
                    view.showLoadMoreError();
                }
            }
        });
    }

    @Override
    public void followUser(String userId) {
        model.attentionUser(userId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean t) {
                // The model forwards any successful HTTP body, so this code check decides whether
                // the view is told.
                if (t != null && t.getCode() == 1) {
                    view.onFollowSuccess();
                }
            }

            // Nothing happens on failure, so the row keeps the flag the activity set before
            // sending the request.
            @Override
            public void onLoadFailed(Throwable error, int errorCode) {

            }
        });
    }

    @Override
    public void unfollowUser(String userId) {
        model.cancelAttentionUser(userId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean t) {
                if (t != null && t.getCode() == 1) {
                    view.onUnfollowSuccess();
                }
            }

            @Override
            public void onLoadFailed(Throwable error, int errorCode) {

            }
        });
    }
}
