/*
 * Pairs the comment-list view and presenter interfaces. The view receives its presenter through
 * setPresenter, plus loading state and results, while the presenter takes load, like, cancel-like
 * and delete requests keyed by feed and comment ids.
 */
package com.elnevan.kupi.ui.home.fragment.personal.comment;

import com.elnevan.kupi.bean.CommentMsgBean;

public interface CommentContract {
    interface ICommentView{
        void setPresenter(ICommentPresenter presenter);
        void showLoading();
        void hideLoading();
        void onLikeSuccess();
        void onDeleteSuccess();
        void onCommentsLoaded(CommentMsgBean commentMsgBean);
    }
    interface ICommentPresenter{
        void deleteComment(String feedId,String commentId);
        void cancelLikeComment(String feedId,String commentId);
        void likeComment(String feedId,String commentId);
        /**
         * Page number and page size are passed as strings.
         */
        void loadComments(String userId,String pageSize,String page);
    }
}
