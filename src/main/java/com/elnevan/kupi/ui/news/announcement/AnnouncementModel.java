/*
 * Fetches one page of announcements or assistant messages through the shared apiService, using
 * Retrofit's asynchronous enqueue. Each request asks for 20 items and sends
 * GlobalParams.clientParam with it. The outcome goes to an OnLoadListener: the whole Bean on
 * success, and code 600 on every failure path. With a null listener the request is still made, but
 * nobody is told the result.
 */
package com.elnevan.kupi.ui.news.announcement;

import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.bean.Announce;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BaseModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnnouncementModel implements BaseModel {

    /**
     * listId is passed through unchanged; the activity always passes null. On a transport failure
     * only null is forwarded, not the throwable.
     */
    void fetchAnnouncements(String userId, String listId, String page, final OnLoadListener listener) {
        AnnouncementModel.apiService.announcelist(userId, listId, page, GlobalParams.clientParam, "20").enqueue(new Callback<Bean<List<Announce>>>() {
            @Override
            public void onFailure(Call<Bean<List<Announce>>> call, Throwable t) {
                if (listener != null) {
                    listener.onLoadFailed(null, 600);
                }
            }

            @Override
            public void onResponse(Call<Bean<List<Announce>>> call, Response<Bean<List<Announce>>> response) {
                // Success needs an HTTP success status, a non-null body and a body code of exactly
                // 1. Anything else goes to onLoadFailed.
                if (listener != null && response.body() != null && response.isSuccessful()
                        && response.body().getCode() == 1) {
                    listener.onLoadSuccess(response.body());
                } else if (listener != null) {
                    listener.onLoadFailed(null, 600);
                }
            }
        });
    }

    /**
     * Follows the same flow as fetchAnnouncements but has no listId. Here a transport failure
     * forwards its throwable, while a rejected response still reports null.
     */
    public void fetchAssistantMessages(String userId, String page, final OnLoadListener listener) {
        AnnouncementModel.apiService.assistantmsglist(userId, page, GlobalParams.clientParam, "20").enqueue(new Callback<Bean<List<Announce>>>() {
            @Override
            public void onFailure(Call<Bean<List<Announce>>> call, Throwable t) {
                if (listener != null) {
                    listener.onLoadFailed(t, 600);
                }
            }

            @Override
            public void onResponse(Call<Bean<List<Announce>>> call, Response<Bean<List<Announce>>> response) {
                if (listener != null && response.body() != null && response.isSuccessful()
                        && response.body().getCode() == 1) {
                    listener.onLoadSuccess(response.body());
                } else if (listener != null) {
                    listener.onLoadFailed(null, 600);
                }
            }
        });
    }
}
