/*
 * Sits between the announcement view and AnnouncementModel and routes each fetched page to the
 * view. The constructor registers itself through view.setPresenter, so creating it is enough to
 * connect the two. Both load methods follow one rule: page "0" replaces the list, or reports a
 * network error on failure. Any other page appends its items, or reports a load-more failure.
 */
package com.elnevan.kupi.ui.news.announcement;

import com.elnevan.kupi.bean.Announce;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.impl.OnLoadListener;

import java.util.List;

public class AnnouncementPresenter implements AnnouncementContract.IAnnouncementPresenter {
    private AnnouncementContract.IAnnouncementView view;
    private AnnouncementModel model;

    public AnnouncementPresenter(AnnouncementContract.IAnnouncementView view) {
        this.view = view;
        model = new AnnouncementModel();
        view.setPresenter(this);
    }

    @Override
    public void loadAnnouncements(String userId, String listId, final String page, boolean refresh) {
        if ("0".equals(page) && refresh) {
            view.showLoading();
        }
        model.fetchAnnouncements(userId, listId, page, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                view.hideLoading();
                // Only the exact string "0" counts as the first page; e.g. page "2" appends its
                // items, and a failure on it calls loadMoreFailed.
                if ("0".equals(page)) {
                    view.showAnnouncements((List<Announce>) bean.getData());
                } else {
                    view.appendAnnouncements((List<Announce>) bean.getData());
                }
            }

            @Override
            public void onLoadFailed(Throwable e, int failNetCode) {
                view.hideLoading();
                if ("0".equals(page)) {
                    view.showNetworkError();
                } else {
                    view.loadMoreFailed();
                }
            }
        });
    }

    @Override
    public void loadAssistantMessages(String userId, final String page, boolean refresh) {
        if ("0".equals(page) && refresh) {
            view.showLoading();
        }
        model.fetchAssistantMessages(userId, page, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                view.hideLoading();
                if ("0".equals(page)) {
                    view.showAnnouncements((List<Announce>) bean.getData());
                } else {
                    view.appendAnnouncements((List<Announce>) bean.getData());
                }
            }

            @Override
            public void onLoadFailed(Throwable e, int failNetCode) {
                view.hideLoading();
                if ("0".equals(page)) {
                    view.showNetworkError();
                } else {
                    view.loadMoreFailed();
                }
            }
        });
    }
}
