package com.elnevan.kupi.impl;

import com.elnevan.kupi.bean.CommentListBean;

/**
 * 详情页评论列表（DetailListAdapter）的操作回调
 */
public interface DetailCallBack {

    /**
     * 评论已点赞（列表已更新点赞数），由页面上报
     */
    void onDiggCommentReady(CommentListBean detail);
}
