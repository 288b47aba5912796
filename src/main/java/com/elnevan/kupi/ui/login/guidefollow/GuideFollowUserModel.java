/*
 * Issues the two network calls for the follow guide through the apiService from BaseModel: one
 * fetches recommended users for a user id and the other follows a batch of ids. Both report to an
 * optional OnLoadListener. On success it gets the response body. On failure it gets the HTTP
 * status, or the throwable and code 600 when the call itself fails.
 */
package com.elnevan.kupi.ui.login.guidefollow;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.GuideBean;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GuideFollowUserModel implements BaseModel{
    public void getRecommendUsers(String origin_user_id, final OnLoadListener onLoadListener){
        // Retrofit's enqueue delivers the callbacks asynchronously. onLoadSuccess fires only for a
        // successful HTTP response with a non-null body. Any other response calls onLoadFailed with
        // the HTTP status code.
        apiService.recommentUserList(origin_user_id,"").enqueue(new Callback<Bean<GuideBean>>() {
            @Override
            public void onResponse(Call<Bean<GuideBean>> call, Response<Bean<GuideBean>> response) {
                if(onLoadListener != null && response.body() != null && response.isSuccessful())
                    onLoadListener.onLoadSuccess(response.body());
                else if(onLoadListener != null)
                    onLoadListener.onLoadFailed(new Throwable("HTTP " + response.code()), response.code());
            }

            @Override
            public void onFailure(Call<Bean<GuideBean>> call, Throwable t) {
                // No response was received, so there is no status code; 600 is passed in its place
                // alongside the throwable.
                if(onLoadListener != null)
                    onLoadListener.onLoadFailed(t, 600);
            }
        });
    }
    public void batchAddUsers(String ids,final OnLoadListener onLoadListener){
        // Same handling as the recommendation request: success needs a successful response with a
        // body, and anything else reports its status code.
        apiService.batchAdd(ids).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if(onLoadListener != null && response.body() != null && response.isSuccessful())
                    onLoadListener.onLoadSuccess(response.body());
                else if(onLoadListener != null)
                    onLoadListener.onLoadFailed(new Throwable("HTTP " + response.code()), response.code());
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if(onLoadListener != null)
                    onLoadListener.onLoadFailed(t, 600);
            }
        });
    }
}
