/*
 * Sends the user search, follow and unfollow requests through apiService from BaseModel, using
 * Retrofit's asynchronous enqueue. Only searchUsers reports back, through an OnLoadListener; the
 * follow and unfollow callbacks are empty, so callers learn nothing of the outcome. The presenter
 * calls these methods, and the fragment updates its rows on its own.
 */
package com.elnevan.kupi.ui.search.all.user;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.FollowUserList;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserSearchModel implements BaseModel
{
    /**
     * Both callbacks are empty, so neither success nor failure reaches the presenter or the view.
     */
    void attention(String targetId)
    {
        apiService.attention(targetId).enqueue(new Callback<Bean>()
        {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response)
            {

            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t)
            {

            }
        });
    }

    /**
     * The page is passed on as a string, with "0" for the first page, and the listener may be
     * null, in which case responses are simply dropped.
     */
    void searchUsers(String keyword, String page, final OnLoadListener listener)
    {
        apiService.search(keyword, page).enqueue(new Callback<Bean<FollowUserList>>()
        {
            @Override
            public void onResponse(Call<Bean<FollowUserList>> call, Response<Bean<FollowUserList>> response)
            {
                // Success needs an HTTP success, a body, and a body code of 1. Any other response
                // goes to onLoadFailed with a null throwable and code 600.
                if (listener != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1)
                {
                    listener.onLoadSuccess(response.body());
                }
                else
                {
                    if (listener != null)
                    {
                        listener.onLoadFailed(null, 600);
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean<FollowUserList>> call, Throwable t)
            {
                // A transport failure reports the same null throwable and code as a rejected
                // response, so the listener cannot tell the two apart.
                if (listener != null)
                {
                    listener.onLoadFailed(null, 600);
                }
            }
        });
    }

    void cancelAttention(String targetId)
    {
        apiService.cancelAttention(targetId).enqueue(new Callback<Bean>()
        {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response)
            {

            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t)
            {

            }
        });
    }
}
