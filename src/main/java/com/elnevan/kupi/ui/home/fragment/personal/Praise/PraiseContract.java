/*
 * Declares both sides of the praised-feeds tab: a view that toggles a loading state and renders a
 * PublishBean page, and a presenter that loads that list by user, page size, page and type and
 * sends like, unlike, comment-like and video-play actions.
 */
package com.elnevan.kupi.ui.home.fragment.personal.Praise;

import com.elnevan.kupi.bean.PublishBean;

/**
 * Contract of the praised-feeds tab. The view receives its presenter through setPresenter.
 */
public interface PraiseContract {

    interface IPraiseView {
        void setPresenter(IPraisePresenter presenter);

        void showLoading();

        void hideLoading();

        void showPraiseData(PublishBean publishBean);
    }

    interface IPraisePresenter {
        void loadPraiseList(String userId, String pageSize, String page, String type);

        void praiseFeed(String feedId, String userId);

        /**
         * Unlike praiseFeed, the cancel also carries a device id.
         */
        void cancelFeedPraise(String feedId, String userId, String deviceId);

        /**
         * 文章（接龙）点赞
         */
        void likeFeed(String id);

        void cancelLike(String id);

        void likeComment(String feedId, String commentId);

        void cancelCommentLike(String feedId, String commentId);

        void playVideo(String feedId);
    }
}
