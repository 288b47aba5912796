package com.elnevan.kupi.ui.publish;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BaseModel;

import java.io.File;
import java.util.List;
import java.util.Vector;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Requests of publishing a post: the topic offered to it, the upload of its pictures or video
 * (also those of a comment, through DetailModel), and the post itself. Success is a body with code 1; anything else reaches onLoadFailed with
 * code 600.
 */
public class PublishModel implements BaseModel {

    public void loadTopic(final OnLoadListener<Bean> listener) {
        apiService.getDefaultTopic().enqueue(new Callback<Bean<TopicBean.TopicInfo>>() {
            @Override
            public void onResponse(Call<Bean<TopicBean.TopicInfo>> call, Response<Bean<TopicBean.TopicInfo>> response) {
                answer(response.body(), listener);
            }

            @Override
            public void onFailure(Call<Bean<TopicBean.TopicInfo>> call, Throwable t) {
                listener.onLoadFailed(t, 600);
            }
        });
    }

    /**
     * Uploads the pictures one after another, so the addresses keep the order of the paths. The
     * listener gets a Bean whose data is the Vector of the addresses, or the first failure.
     */
    public void uploadImages(List<String> paths, OnLoadListener<Bean> listener) {
        uploadNextImage(paths, new Vector<String>(), listener);
    }

    private void uploadNextImage(final List<String> paths, final Vector<String> urls, final OnLoadListener<Bean> listener) {
        if (urls.size() == paths.size()) {
            Bean<Vector<String>> bean = new Bean<>();
            bean.setData(urls);
            listener.onLoadSuccess(bean);
            return;
        }
        apiService.uploadImage(filePart(paths.get(urls.size()), "image/*")).enqueue(new Callback<Bean<String>>() {
            @Override
            public void onResponse(Call<Bean<String>> call, Response<Bean<String>> response) {
                Bean<String> bean = response.body();
                if (bean != null && bean.getCode() == 1) {
                    urls.add(bean.getData());
                    uploadNextImage(paths, urls, listener);
                } else {
                    listener.onLoadFailed(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean<String>> call, Throwable t) {
                listener.onLoadFailed(t, 600);
            }
        });
    }

    /**
     * The listener gets a Bean whose data is the address of the uploaded video.
     */
    public void uploadVideo(String path, final OnLoadListener<Bean> listener) {
        apiService.uploadVideo(filePart(path, "video/*")).enqueue(new Callback<Bean<String>>() {
            @Override
            public void onResponse(Call<Bean<String>> call, Response<Bean<String>> response) {
                answer(response.body(), listener);
            }

            @Override
            public void onFailure(Call<Bean<String>> call, Throwable t) {
                listener.onLoadFailed(t, 600);
            }
        });
    }

    /**
     * imgs is the comma-separated addresses of the uploaded pictures, videoUrl that of the video;
     * category "0" text, "1" video, "2" pictures; isAnonymous "1" or "0".
     */
    public void publishFeed(String userId, String content, String imgs, String videoUrl, String category,
                            String topicId, String isAnonymous, final OnLoadListener<Bean> listener) {
        apiService.publishFeed(userId, content, imgs, videoUrl, category, topicId, isAnonymous).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                answer(response.body(), listener);
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                listener.onLoadFailed(t, 600);
            }
        });
    }

    private static MultipartBody.Part filePart(String path, String type) {
        File file = new File(path);
        return MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse(type), file));
    }

    private static void answer(Bean bean, OnLoadListener<Bean> listener) {
        if (bean != null && bean.getCode() == 1) {
            listener.onLoadSuccess(bean);
        } else {
            listener.onLoadFailed(null, 600);
        }
    }
}
