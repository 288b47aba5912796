/*
 * Issues the following-list, fans-list, follow and unfollow requests asynchronously and reports
 * each result to an OnLoadListener, using code 600 on failure. Callers get the answer only through
 * the listener, after the method has returned. The list calls give the presenter a Bean whose data
 * is a FollowUserList, while the attention calls give back a bare Bean for the caller to judge.
 */
package com.elnevan.kupi.ui.personal.center.followfans;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.FollowUserList;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The list calls require code 1 and report everything else as onLoadFailed(null, 600). The
 * attention calls pass any code to onLoadSuccess.
 */
public class FollowFansModel implements BaseModel {
    /**
     * Fetches one page of userId's fans. The page string is sent as given, and the presenter uses
     * "0" for the first page.
     */
    void getFans(String userId, String page , final OnLoadListener listener){
        apiService.follower(userId,page).enqueue(new Callback<Bean<FollowUserList>>() {
            @Override
            public void onResponse(Call<Bean<FollowUserList>> call, Response<Bean<FollowUserList>> response) {
                // A non-2xx status, an empty body or a code other than 1 all reach onLoadFailed.
                // The presenter then shows a network error or a failed load-more.
                if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    listener.onLoadSuccess(response.body());
                } else if (listener != null) {
                    listener.onLoadFailed(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean<FollowUserList>> call, Throwable t) {
                if (listener != null) {
                    // The throwable is dropped, so a transport failure reaches the caller looking
                    // the same as a rejected reply.
                    listener.onLoadFailed(null, 600);

                }
            }
        });
    }
    /**
     * Same contract as getFans, against the following endpoint.
     */
    void getFollowing(String userId,String page,final OnLoadListener listener){
		apiService.following( userId,page).enqueue(new Callback<Bean<FollowUserList>>() {
			
			@Override
			public void onResponse(Call<Bean<FollowUserList>> call, Response<Bean<FollowUserList>> response) {
				if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    listener.onLoadSuccess(response.body());
                } else if (listener != null) {
                    listener.onLoadFailed(null, 600);
                }
			}
			
			@Override
			public void onFailure(Call<Bean<FollowUserList>> call, Throwable t) {
				if (listener != null) {
                    listener.onLoadFailed(null, 600);

                }
			}
		});
    }
     /**
      * Follows userId. Unlike the list calls, a transport failure keeps its throwable.
      */
     void attention(String userId, final OnLoadListener listener) {
        apiService.attention(userId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // Any non-empty 2xx body is passed on whatever its code, and the presenter checks
                // the code. A non-2xx status or an empty body reaches onLoadFailed.
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onLoadSuccess(response.body());
                } else if (listener != null) {
                    listener.onLoadFailed(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) {
                    listener.onLoadFailed(t, 600);

                }
            }
        });
    }

     /**
      * Unfollows userId with the same success and failure rules as attention.
      */
     void cancelAttention(String userId, final OnLoadListener listener) {
        apiService.cancelAttention(userId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onLoadSuccess(response.body());
                } else if (listener != null) {
                    listener.onLoadFailed(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (listener != null) {
                    listener.onLoadFailed(t, 600);

                }
            }
        });
    }
}
