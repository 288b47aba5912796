/*
 * Publishes a queue of draft feed posts one at a time, from a list persisted in Preferences under
 * publish_feed_list_cache. Each start reloads that list when user info is stored and, if nothing
 * is in flight, calls publishNextPending. That method discards head entries whose image or video
 * files are gone and passes the head to publishItem. publishItem uploads a video or images first
 * when the category needs them, then calls publishFeed. On success the item is removed by
 * createTime, the list is saved and the next item starts; on failure the item stays at the head
 * and the fail page opens.
 */
package com.elnevan.kupi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.PublishFeedBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.publish.PublishModel;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.LogUtil;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ToastUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public class PublishService extends Service {

    /**
     * Performs the uploads and publishFeed calls; created in onCreate.
     */
    PublishModel publishModel;

    /**
     * Set just before publishItem and cleared in every success and failure callback;
     * onStartCommand starts work only while it is false, so two starts never run parallel uploads.
     */
    public static boolean publishing;

    /**
     * In-memory copy of the persisted queue. It is replaced on each start and written back after
     * every removal, so the stored list and this copy stay in step.
     */
    PublishFeedBean pendingFeeds;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        publishing = false;
        publishModel = new PublishModel();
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
        // Without stored user info nothing is loaded or started, and the service keeps running.
        if(Preferences.getUserInfo() != null){
            // Reloaded even while a publish is in flight, so the success callback later removes
            // its item from this fresh copy and saves that.
            pendingFeeds = Preferences.getObject("publish_feed_list_cache", PublishFeedBean.class);
            if(!publishing){
                publishNextPending();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    void publishNextPending(){
        // Returns without stopping the service when no queue is loaded.
        if(pendingFeeds == null){
            return;
        }
        PublishFeedBean.Publish publish = null;
        // Only the head is checked per call. Each dropped entry is removed, saved and followed by
        // a recursive call, so three broken entries in a row cost three nested calls before the
        // first valid entry, or stopSelf, is reached.
        if(pendingFeeds.getList().size() > 0){
            publish = pendingFeeds.getList().get(0);
            if(publish.getCategory() == 2){
                File file;
                boolean fileLoss = false;
                // Checks every path instead of stopping at the first bad one; any empty or missing
                // path marks the whole post as lost.
                for (int i = 0; i < publish.getImgPaths().size(); i++) {
                    if(TextUtils.isEmpty(publish.getImgPaths().get(i))){
                        fileLoss = true;
                    }else{
                        file = new File(publish.getImgPaths().get(i));
                        if(file == null || !file.exists()){
                            fileLoss = true;
                        }
                    }
                }
                if(fileLoss){
                    pendingFeeds.getList().remove(publish);
                    Preferences.putObject("publish_feed_list_cache", pendingFeeds);
                    publishNextPending();
                    return;
                }
            }else if(publish.getCategory() == 1){
                // Video posts are dropped when the file no longer exists. Text posts (category 0)
                // get no file check.
                File videofile = new File(publish.getVideoPath());
                if(videofile == null || !videofile.exists()){
                    pendingFeeds.getList().remove(publish);
                    Preferences.putObject("publish_feed_list_cache", pendingFeeds);
                    publishNextPending();
                    return;
                }
            }
        }

        // After validation the head is published, or the service stops once the queue is empty.
        if(pendingFeeds.getList().size() > 0){
            publishing = true;
            publishItem(pendingFeeds.getList().get(0));
        }else{
            stopSelf();
        }
    }

    void publishItem(final PublishFeedBean.Publish item){
        switch (item.getCategory()){
            case 0:
                // Text posts send the category as the literal "0", with null image and video
                // arguments.
                publishModel.publishFeed(Preferences.getUserId(),
                        item.getContent(), null, null, "0", item.getTopicId(), item.getIsAnonymous(), new OnLoadListener<Bean>() {
                            @Override
                            public void onLoadSuccess(Bean bean) {
                                publishing = false;
                                UmEventUtils.onEvent(PublishService.this, "post_text", "result", "success");
                                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "post_text", "result", String.valueOf(System.currentTimeMillis()), "success", "exp", "");
                                notifyPublishSuccess();
                                ToastUtils.showToast("发布成功");
                                // Removes every queued entry whose createTime equals this item's,
                                // so createTime serves as the entry's identity. Removing through
                                // the iterator avoids a ConcurrentModificationException during the
                                // loop.
                                if(pendingFeeds != null && pendingFeeds.getList().size() > 0){
                                    Iterator<PublishFeedBean.Publish> iterator = pendingFeeds.getList().iterator();
                                    while (iterator.hasNext()){
                                        PublishFeedBean.Publish publish = iterator.next();
                                        if(publish.getCreateTime().equals(item.getCreateTime())){
                                            iterator.remove();
                                        }
                                    }
                                    Preferences.putObject("publish_feed_list_cache", pendingFeeds);
                                    // Chains into the next queued post; the service stops only
                                    // when publishNextPending finds the list empty.
                                    publishNextPending();
                                }
                            }

                            @Override
                            public void onLoadFailed(Throwable e, int errCode) {
                                UmEventUtils.onEvent(PublishService.this, "post_text", "result", "default");
                                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "post_text", "result", String.valueOf(System.currentTimeMillis()), "default", "exp", "");
                                // The failed item is not removed, so it stays at the head and is
                                // tried first on the next start; the service itself keeps running.
                                publishing = false;
                                PageJumpIn.toPublishFailPage(PublishService.this);
                            }
                        });
                break;
            case 1:
                publishModel.uploadVideo(item.getVideoPath(), new OnLoadListener<Bean>() {
                    @Override
                    public void onLoadSuccess(Bean bean) {
                        // The upload's data is the video URL. It is sent with a null image
                        // argument and the category as its decimal string, "1".
                        final String videoUrl = (String) bean.getData();
                        publishModel.publishFeed(Preferences.getUserId(), item.getContent(),
                                null, videoUrl, item.getCategory() + "", item.getTopicId(), item.getIsAnonymous(), new OnLoadListener<Bean>() {
                                    @Override
                                    public void onLoadSuccess(Bean bean) {
                                        publishing = false;
                                        UmEventUtils.onEvent(PublishService.this, "post_video", "result", "success");
                                        AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "post_video", "result", String.valueOf(System.currentTimeMillis()), "success", "exp", "");
                                        notifyPublishSuccess();
                                        ToastUtils.showToast("发布成功");
                                        if(pendingFeeds != null && pendingFeeds.getList().size() > 0){
                                            Iterator<PublishFeedBean.Publish> iterator = pendingFeeds.getList().iterator();
                                            while (iterator.hasNext()){
                                                PublishFeedBean.Publish publish = iterator.next();
                                                if(publish.getCreateTime().equals(item.getCreateTime())){
                                                    iterator.remove();
                                                }
                                            }
                                            Preferences.putObject("publish_feed_list_cache", pendingFeeds);
                                            publishNextPending();
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(Throwable e, int errCode) {
                                        UmEventUtils.onEvent(PublishService.this, "post_video", "result", "default");
                                        AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "post_video", "result", String.valueOf(System.currentTimeMillis()), "default", "exp", "");
                                        publishing = false;
                                        PageJumpIn.toPublishFailPage(PublishService.this);
                                    }
                                });
                    }

                    @Override
                    public void onLoadFailed(Throwable e, int errCode) {
                        // A failed video upload is tracked and handled exactly like a failed
                        // publish, under the same post_video event name.
                        UmEventUtils.onEvent(PublishService.this, "post_video", "result", "default");
                        AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "post_video", "result", String.valueOf(System.currentTimeMillis()), "default", "exp", "");
                        publishing = false;
                        PageJumpIn.toPublishFailPage(PublishService.this);
                    }
                });
                break;
            case 2:
                publishModel.uploadImages(item.getImgPaths(), new OnLoadListener<Bean>() {
                    @Override
                    public void onLoadSuccess(Bean bean) {
                        String PicStr = "";
                        Vector<String> urlist = (Vector<String>) bean.getData();
                        // Same comma join as the comment service: URLs [a, b] become "a,b" with no
                        // trailing comma, and the category is sent as "2".
                        for (int i = 0; i < urlist.size(); i++) {
                            PicStr = i == urlist.size() - 1 ? (PicStr + urlist.get(i)) : (PicStr + urlist.get(i) + ",");
                        }
                        publishModel.publishFeed(Preferences.getUserId(), item.getContent(),
                                PicStr, null, item.getCategory() + "", item.getTopicId(), item.getIsAnonymous(), new OnLoadListener<Bean>() {
                                    @Override
                                    public void onLoadSuccess(Bean bean) {
                                        publishing = false;
                                        UmEventUtils.onEvent(PublishService.this, "post_picture", "result", "success");
                                        AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "post_picture", "result", String.valueOf(System.currentTimeMillis()), "success", "exp", "");
                                        notifyPublishSuccess();
                                        ToastUtils.showToast("发布成功");
                                        if(pendingFeeds != null && pendingFeeds.getList().size() > 0){
                                            Iterator<PublishFeedBean.Publish> iterator = pendingFeeds.getList().iterator();
                                            while (iterator.hasNext()){
                                                PublishFeedBean.Publish publish = iterator.next();
                                                if(publish.getCreateTime().equals(item.getCreateTime())){
                                                    iterator.remove();
                                                }
                                            }
                                            Preferences.putObject("publish_feed_list_cache", pendingFeeds);
                                            publishNextPending();
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(Throwable e, int errCode) {
                                        UmEventUtils.onEvent(PublishService.this, "post_picture", "result", "default");
                                        AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "post_picture", "result", String.valueOf(System.currentTimeMillis()), "default", "exp", "");
                                        publishing = false;
                                        PageJumpIn.toPublishFailPage(PublishService.this);
                                    }
                                });
                    }

                    @Override
                    public void onLoadFailed(Throwable e, int errCode) {
                        UmEventUtils.onEvent(PublishService.this, "post_picture", "result", "default");
                        AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "post_picture", "result", String.valueOf(System.currentTimeMillis()), "default", "exp", "");
                        publishing = false;
                        PageJumpIn.toPublishFailPage(PublishService.this);
                    }
                });
                break;
        }
    }

    /**
     * Posts a bare TYPE_PUBLISH_SUCCESS event with no data, once for each published item.
     */
    void notifyPublishSuccess(){
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_PUBLISH_SUCCESS";
        EventBusUtils.post(event);
    }

}
