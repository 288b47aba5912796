/*
 * Declares the topic picker's view callbacks and its two presenter requests: searchTopics for a
 * keyword and loadTopics for the unfiltered list, both paged by a string page number.
 */
package com.elnevan.kupi.ui.search.topic;

import com.elnevan.kupi.bean.TopicBean;

public interface TopicSearchContract
{
    interface ISearchView
    {
        void onSearchStart();

        void loadMoreFailed();

        void setPresenter(ITopicSearchPresenter presenter);

        void showTopics(TopicBean topics);

        void appendTopics(TopicBean topics);

        void hideLoading();

        void showNetworkError();

        void onLoadFinished();
    }

    interface ITopicSearchPresenter
    {
        void searchTopics(String keyword, String page);

        void loadTopics(String page);
    }
}
