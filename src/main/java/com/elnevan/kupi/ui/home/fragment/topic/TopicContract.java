/*
 * Declares the topic screen's view contract, covering loading, refresh, content, empty and error
 * display plus receiving a presenter, and its presenter contract for loading topics, detail, paged
 * topic lists and unfollowing.
 */
package com.elnevan.kupi.ui.home.fragment.topic;

import com.elnevan.kupi.bean.BannerBean;
import com.elnevan.kupi.bean.TopicBean;

public interface TopicContract {
    interface ITopicView {
        void showLoading();

        void finishRefresh();

        void hideLoading();

        void showTopics(TopicBean topics);

        void showBanners(BannerBean banner);

        void showEmpty();

        void showTopicDetail(TopicBean topicData);

        void showError();

        void showNetworkError();

        void setPresenter(TopicContract.ITopicPresenter presenter);
    }

    interface ITopicPresenter {
        void loadTopics();

        void loadTopicDetail(String type);

        /**
         * loadMore tells the presenter whether to append the next page of a topic's content or
         * load it from the start.
         */
        void loadTopicPage(String topicId, boolean loadMore);

        void unfollowTopic(String targetId);
    }
}
