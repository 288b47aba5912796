package com.elnevan.kupi.ui.detail;

import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.CommentDetailList;
import com.elnevan.kupi.bean.CommentListBean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BaseModel;
import com.elnevan.kupi.ui.publish.PublishModel;
import com.elnevan.kupi.utils.Preferences;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Requests of the post detail and of sending a comment (CommentPublishService). Success is a body
 * with code 1; anything else reaches onLoadFailed with code 600.
 */
public class DetailModel implements BaseModel {

    void loadFeedDetail(String feedId, String userId, OnLoadListener<Bean> listener) {
        apiService.getDetailData(feedId, userId, GlobalParams.deviceId).enqueue(DetailModel.<Bean<FeedListBean>>answer(listener));
    }

    /**
     * One page of the post's comments, newest first.
     */
    void loadComments(String feedId, String page, OnLoadListener<Bean> listener) {
        apiService.getCommentList(feedId, page).enqueue(DetailModel.<Bean<CommentListBean>>answer(listener));
    }

    /**
     * The same page with the hot comments of the post (first page only).
     */
    void loadHotComments(String feedId, String page, OnLoadListener<Bean> listener) {
        apiService.getHotCommentList(feedId, page).enqueue(DetailModel.<Bean<CommentDetailList>>answer(listener));
    }

    void praiseFeed(String feedId, String userId, OnLoadListener<Bean> listener) {
        apiService.praiseFeed(feedId, GlobalParams.deviceId, userId).enqueue(DetailModel.<Bean>answer(listener));
    }

    void cancelPraiseFeed(String feedId, String userId, String deviceId, OnLoadListener<Bean> listener) {
        apiService.cancelFeedPraise(feedId, userId, deviceId).enqueue(DetailModel.<Bean>answer(listener));
    }

    void likeComment(String feedId, String commentId, OnLoadListener<Bean> listener) {
        apiService.likeComment(feedId, commentId).enqueue(DetailModel.<Bean>answer(listener));
    }

    void cancelLikeComment(String feedId, String commentId, OnLoadListener<Bean> listener) {
        apiService.likeCancelComment(feedId, commentId).enqueue(DetailModel.<Bean>answer(listener));
    }

    void deleteComment(String feedId, String commentId, OnLoadListener<Bean> listener) {
        apiService.deleteComment(feedId, commentId).enqueue(DetailModel.<Bean>answer(listener));
    }

    void reportComment(String feedId, String commentId, OnLoadListener<Bean> listener) {
        apiService.reportComment(feedId, commentId).enqueue(DetailModel.<Bean>answer(listener));
    }

    /**
     * reason is the text of the entry picked in the report dialog; type "1" is a post.
     */
    void reportFeed(String feedId, String userId, String reason, OnLoadListener<Bean> listener) {
        apiService.report(feedId, userId, GlobalParams.appVersion, "1", reason).enqueue(DetailModel.<Bean>answer(listener));
    }

    void followUser(String userId, OnLoadListener<Bean> listener) {
        apiService.attention(userId).enqueue(DetailModel.<Bean>answer(listener));
    }

    void unfollowUser(String userId, OnLoadListener<Bean> listener) {
        apiService.cancelAttention(userId).enqueue(DetailModel.<Bean>answer(listener));
    }

    void addPlayCount(String videoId, OnLoadListener<Bean> listener) {
        apiService.playVideo(videoId, Preferences.getUserId()).enqueue(DetailModel.<Bean>answer(listener));
    }

    void addShareCount(String feedId, OnLoadListener<Bean> listener) {
        apiService.shareAdd(feedId, Preferences.getUserId(), GlobalParams.deviceId).enqueue(DetailModel.<Bean>answer(listener));
    }

    /**
     * The pictures and the video of a comment are uploaded the way a post's are (PublishModel).
     */
    public void uploadImages(List<String> paths, OnLoadListener<Bean> listener) {
        new PublishModel().uploadImages(paths, listener);
    }

    public void uploadVideo(String path, OnLoadListener<Bean> listener) {
        new PublishModel().uploadVideo(path, listener);
    }

    /**
     * target "1" comments on the post feedId, "2" replies to commentId (at depth targetCommentDepth,
     * in the thread rootCommentId); imgs is the comma-separated addresses of the uploaded
     * pictures, videoUrl that of the video (null when there is none).
     */
    public void addComment(String target, String userId, String content, String imgs, String videoUrl, String feedId,
                           String commentId, int targetCommentDepth, String rootCommentId, OnLoadListener<Bean> listener) {
        apiService.addComment(target, userId, content, imgs, videoUrl, feedId, commentId, targetCommentDepth, rootCommentId)
                .enqueue(DetailModel.<Bean>answer(listener));
    }

    private static <T extends Bean> Callback<T> answer(final OnLoadListener<Bean> listener) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    listener.onLoadSuccess(response.body());
                } else {
                    listener.onLoadFailed(null, 600);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                listener.onLoadFailed(t, 600);
            }
        };
    }
}
