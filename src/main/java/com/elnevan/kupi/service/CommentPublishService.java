/*
 * Runs a single comment submission in the background and reports its outcome through the event
 * bus. onStartCommand copies a CommentPublishBean from the intent into the static
 * publishingComment and hands it to publishComment. For category 0 that posts text at once; for 1
 * it uploads a video first and for 2 images first, then calls DetailModel.addComment with the
 * returned URL or URL list. Each network callback ends in notifySuccess or notifyFailure, which
 * reset the static flags, post a typed event carrying the feed id and stop the service. onBind
 * returns null, so the state is exposed only through the public static fields.
 */
package com.elnevan.kupi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.CommentPublishBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.detail.DetailModel;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.LogUtil;

import java.io.File;
import java.util.Vector;

public class CommentPublishService extends Service {

    /**
     * Created in onCreate; every upload and addComment call made by this service goes through this
     * one instance.
     */
    private DetailModel detailModel;

    /**
     * True from the moment publishComment starts a request until notifySuccess or notifyFailure
     * runs. While it is true, onStartCommand does not read the intent at all, so a second comment
     * sent meanwhile is dropped rather than queued.
     */
    public static boolean publishing;
    /**
     * Set only by notifyFailure. It is cleared when a new attempt starts or when there is nothing
     * to publish.
     */
    public static boolean publishFailed;
    /**
     * Kept across starts: notifySuccess clears it but notifyFailure does not. A later start
     * without a bean extra therefore publishes the failed comment again with the same data.
     */
    public static CommentPublishBean publishingComment;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Resetting here means flags left over from an earlier instance in the same process cannot
        // block onStartCommand.
        publishing = false;
        publishFailed = false;
        detailModel = new DetailModel();
        LogUtil.log("PublishService--", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.log("PublishService--", "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.log("PublishService--", "onStartCommand");

        if(!publishing){
            if(intent != null){
                // A missing or null extra leaves publishingComment unchanged, so the previous
                // comment, if any, is what gets published.
                CommentPublishBean bean = (CommentPublishBean) intent.getSerializableExtra("PUBLISH_COMMENT_BEAN");
                if(bean != null){
                    publishingComment = bean;
                }
            }
            // With publishingComment still null, publishComment stops the service at once without
            // posting any event.
            publishComment(publishingComment);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reads the feed id and target before clearing publishingComment; flag is true only when the
     * target string equals "1". The flags are reset before the event is posted, and the service
     * stops last.
     */
    void notifySuccess(){
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_COMMENT_SUCCESS";
        event.data = publishingComment != null?publishingComment.getFeedId():null;
        event.flag = publishingComment != null && publishingComment.getTarget().equals("1");
        publishingComment = null;
        publishing = false;
        EventBusUtils.post(event);
        stopSelf();
    }

    /**
     * Leaves publishingComment in place for a retry and sets publishFailed, so a failed attempt
     * can be told apart from an idle service.
     */
    void notifyFailure(){
        publishing = false;
        publishFailed = true;
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_COMMENT_FAIL";
        event.data = publishingComment != null?publishingComment.getFeedId():null;
        EventBusUtils.post(event);
        stopSelf();
    }

    /**
     * Dispatches on getCategory. A category other than 0, 1 or 2 matches no case, leaving
     * publishing true with no request sent and no event posted.
     */
    void publishComment(final CommentPublishBean comment){
        if(comment == null){
            publishing = false;
            publishFailed = false;
            stopSelf();
            return;
        }
        // Cleared before the request so a stale failure from an earlier attempt is not reported
        // while this one runs.
        publishFailed = false;
        publishing = true;
        switch (comment.getCategory()){
            case 0:
                detailModel.addComment(comment.getTarget(), comment.getUserId(), comment.getContent(), null, null, comment.getFeedId(), comment.getCommentId(),
                        comment.getTargetCommentDepth(), comment.getRootCommentId(), new OnLoadListener<Bean>() {
                            @Override
                            public void onLoadSuccess(Bean bean) {
                                notifySuccess();
                            }

                            @Override
                            public void onLoadFailed(Throwable e, int errCode) {
                                notifyFailure();
                            }
                        });
                break;
            case 1:
                // A video comment with an empty path or a missing file posts a failure event
                // before any upload is attempted.
                if(TextUtils.isEmpty(comment.getVideoPath())){
                    notifyFailure();
                    return;
                }
                File videofile = new File(comment.getVideoPath());
                if(videofile == null || !videofile.exists()){
                    notifyFailure();
                    return;
                }
                detailModel.uploadVideo(comment.getVideoPath(), new OnLoadListener<Bean>() {
                    @Override
                    public void onLoadSuccess(Bean bean) {
                        // The upload result's data is taken as the video URL string and passed as
                        // the video argument of addComment, with the image argument null.
                        String videoUrl = (String) bean.getData();
                        detailModel.addComment(comment.getTarget(), comment.getUserId(), comment.getContent(), null, videoUrl, comment.getFeedId(), comment.getCommentId(),
                                comment.getTargetCommentDepth(), comment.getRootCommentId(), new OnLoadListener<Bean>() {
                                    @Override
                                    public void onLoadSuccess(Bean bean) {
                                        notifySuccess();
                                    }

                                    @Override
                                    public void onLoadFailed(Throwable e, int errCode) {
                                        notifyFailure();
                                    }
                                });
                    }

                    @Override
                    public void onLoadFailed(Throwable e, int errCode) {
                        notifyFailure();
                    }
                });
                break;
            case 2:
                // Every image path must be non-empty and exist. The first bad one stops the
                // service with both flags false and no event posted, so listeners get neither
                // success nor failure, unlike the video branch.
                for (int i = 0; i < comment.getImgPaths().size(); i++) {
                    if(TextUtils.isEmpty(comment.getImgPaths().get(i))){
                        publishing = false;
                        publishFailed = false;
                        stopSelf();
                        return;
                    }else{
                        File file = new File(comment.getImgPaths().get(i));
                        if(file == null || !file.exists()){
                            publishing = false;
                            publishFailed = false;
                            stopSelf();
                            return;
                        }
                    }
                }
                detailModel.uploadImages(comment.getImgPaths(), new OnLoadListener<Bean>() {
                    @Override
                    public void onLoadSuccess(Bean bean) {
                        Vector<String> urlist = (Vector<String>) bean.getData();
                        String picString = "";
                        // Joins the uploaded URLs with commas and no trailing comma. For [a, b, c]
                        // the loop builds "a,", then "a,b,", then "a,b,c"; an empty list gives an
                        // empty string.
                        for (int i = 0; i < urlist.size(); i++) {
                            picString = i == urlist.size() - 1 ? (picString + urlist.get(i)) : (picString + urlist.get(i) + ",");
                        }
                        detailModel.addComment(comment.getTarget(), comment.getUserId(), comment.getContent(), picString, null, comment.getFeedId(), comment.getCommentId(),
                                comment.getTargetCommentDepth(), comment.getRootCommentId(), new OnLoadListener<Bean>() {
                                    @Override
                                    public void onLoadSuccess(Bean bean) {
                                        notifySuccess();
                                    }

                                    @Override
                                    public void onLoadFailed(Throwable e, int errCode) {
                                        notifyFailure();
                                    }
                                });
                    }

                    @Override
                    public void onLoadFailed(Throwable e, int errCode) {
                        notifyFailure();
                    }
                });
                break;
        }
    }

}
