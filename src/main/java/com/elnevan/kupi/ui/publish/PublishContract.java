package com.elnevan.kupi.ui.publish;

import android.content.Context;

import com.elnevan.kupi.bean.TopicBean;

/**
 * View and presenter contract of the publish page. The post itself is sent by PublishService; the
 * presenter only brings the topic offered to a new post.
 */
public interface PublishContract {

    interface IPublishView {
        void setPresenter(IPublishPresenter presenter);

        /**
         * The topic offered to the post, with its guide text.
         */
        void showTopic(TopicBean.TopicInfo info);

        void showToast(String message);

        String getContent();

        Context getContext();

        void showLoading();

        void onPublishSuccess();
    }

    interface IPublishPresenter {
        void loadTopic();
    }
}
