/*
 * Pairs the requests the fragment sends (load a page, follow, unfollow) with the callbacks the
 * presenter answers on; page travels as a string, and "0" marks a fresh search.
 */
package com.elnevan.kupi.ui.search.all.topic;

import com.elnevan.kupi.bean.TopicBean;

public interface TopicSearchContract {
    interface ITopicSearchPresenter {

        void loadTopics(String keyword, String page);

        void collectTopic(String id);

        void cancelCollection(String id);

    }

    interface ISearchView {

        /**
         * Receives page-0 results; showMoreTopics receives later pages, where a null or empty list
         * ends paging.
         */
        void showTopics(TopicBean topicBean);

        void setPresenter(TopicSearchContract.ITopicSearchPresenter presenter);

        void showMoreTopics(TopicBean listBeans);

        void onCollectSuccess();

        void onCancelCollectSuccess();

        /** Sets a topic's follow flag to collected, undoing a follow or unfollow that failed. */
        void onCollectFailed(String id, boolean collected);

        void showNetworkError();

        void showLoadMoreError();

        void hideLoading();

    }
}
