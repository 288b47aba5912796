/*
 * Receives row actions from CommentAdapter: like and cancel-like after the bean is updated, feed
 * taps, and delete confirmations with feed and comment ids.
 */
package com.elnevan.kupi.ui.home.fragment.personal.comment;

import com.elnevan.kupi.bean.CommentMsgBean;
import com.elnevan.kupi.bean.FeedListBean;

public interface CommentCallBack {
    void onLike(CommentMsgBean.DataBean dataBean);
    void onFeedClick(FeedListBean feedListBean);
    void onDeleteComment(String feedId,String commentId);
    void onCancelLike(CommentMsgBean.DataBean dataBean);
}
