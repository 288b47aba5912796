package com.elnevan.kupi.ui.comment;

import com.elnevan.kupi.bean.CommentDetailBean;

/**
 * Contract between the comment-detail screens (the page and the bottom sheet) and CommentPresenter,
 * which the base screen attaches as the view.
 */
public interface CommentContract {
    interface ICommentView {
        void onCommentDetailLoaded(CommentDetailBean bean);

        /** The server's message when it refused an action. */
        void onFeedbackText(String content);

        void showLoading();

        void hideLoading();

        void onNetworkError();

        void onReportSuccess();

        void onFollowSuccess();

        void onCancelFollowSuccess();
    }
}
