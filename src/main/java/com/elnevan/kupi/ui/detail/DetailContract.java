package com.elnevan.kupi.ui.detail;

import com.elnevan.kupi.bean.CommentDetailList;
import com.elnevan.kupi.bean.CommentListBean;
import com.elnevan.kupi.bean.CommentVo;
import com.elnevan.kupi.bean.FeedListBean;

import java.util.List;

/**
 * View and presenter contract of the post detail. The single page (DetailActivity) and the pages
 * of the sliding detail (DetailBaseFragment) show the same post with different views, so each has
 * its own view interface; both are driven by DetailPresenter. page is a decimal page number
 * starting at "0" ("0" replaces the list, later pages are appended).
 */
public interface DetailContract {

    /**
     * DetailActivity: comments with the hot ones first (CommentDetailList of CommentVo rows).
     */
    interface IDetailView {
        void setPresenter(IDetailPresenter presenter);

        void onFeedRefreshed(FeedListBean feed);

        void onCommentsLoaded(CommentDetailList comments);

        void onMoreCommentsLoaded(CommentDetailList comments);

        void onCommentListLoaded(List<CommentListBean> comments);

        void onCommentSent(CommentVo comment);

        void onCommentPublishing();

        void onCommentPublishDone();

        void onCommentPublished();

        void onCommentDeleted();

        void onReportStart();

        void onReportSuccess();

        void onLoadMoreFailed();

        void onNetworkError();

        void onRequestFailed();

        void showLoading();

        void hideLoading();

        void showToast(String msg);
    }

    /**
     * A page of DetailSlideActivity: comments as CommentListBean of CommentBean rows.
     */
    interface ISlideDetailView {
        void setPresenter(IDetailPresenter presenter);

        void showComments(CommentListBean comments);

        void appendComments(CommentListBean comments);

        void onLoadMoreFailed();

        void showError(String error);

        void showReportSuccess();

        void onMessageShown(String msg);

        void onLoadStart();

        void onLoadProgress();

        void onLoadComplete();

        void onRefreshStart();

        void onDataRefreshed();

        void onPublishStart();

        void onCommentDetailDismissed();
    }

    interface IDetailPresenter {

        void getFeedDetail(String feedId, String userId);

        void refreshFeedDetail(String feedId, String userId);

        void loadComments(String feedId, String page);

        void addPlayCount(String videoId);

        void addShareCount(String feedId);

        void praiseFeed(String feedId, String userId);

        void cancelPraiseFeed(String feedId, String userId, String deviceId);

        void likeComment(String feedId, String commentId);

        void cancelLikeComment(String feedId, String commentId);

        void deleteComment(String feedId, String commentId);

        void reportComment(String feedId, String commentId);

        void reportFeed(String feedId, String userId, String reason);

        void followUser(String userId);

        void unfollowUser(String userId);
    }
}
