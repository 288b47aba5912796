/*
 * Defines both sides of the announcement screen: the view the presenter drives and the presenter
 * the view calls. Pages are passed as strings with "0" as the first page, and refresh decides
 * whether a loading dialog appears.
 */
package com.elnevan.kupi.ui.news.announcement;

import com.elnevan.kupi.bean.Announce;

import java.util.List;

public interface AnnouncementContract {
    interface IAnnouncementView {
        void setPresenter(IAnnouncementPresenter presenter);
        void showAnnouncements(List<Announce> announces);
        void appendAnnouncements(List<Announce> announces);
        void showLoading();
        void hideLoading();
        void showNetworkError();
        void loadMoreFailed();
    }

    interface IAnnouncementPresenter {
        void loadAnnouncements(String userId, String listId, String page, boolean refresh);
        void loadAssistantMessages(String userId, String page, boolean refresh);
    }
}
