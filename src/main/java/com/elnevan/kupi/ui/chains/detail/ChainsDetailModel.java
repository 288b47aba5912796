/*
 * Wraps four chain requests on the apiService reached through BaseModel: like, unlike, load a page
 * and add an entry. Each one is an asynchronous Retrofit call whose outcome goes to an
 * OnLoadListener. Every method follows the same pattern. It enqueues the call and passes the whole
 * body to onLoadSuccess only when the HTTP response succeeded, has a body and that body's code is
 * 1. Any other response, and any transport error, becomes onLoadFailed(null, 600), so callers
 * cannot tell a network failure from a server refusal. With a null listener the request is still
 * sent, but its result is dropped.
 */
package com.elnevan.kupi.ui.chains.detail;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.ChainsBean;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChainsDetailModel implements BaseModel {

    /**
     * The call returns at once after enqueueing; the listener is reached later from a Retrofit
     * callback.
     */
    void likeChain(String chainId, final OnLoadListener l) {
        apiService.chainsLike(chainId).enqueue(new Callback<Bean>() {
            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (l != null) {
                    l.onLoadFailed(null, 600);
                }
            }

            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // The listener and body are null-checked before getCode() is read, so a missing
                // body falls to the else branch instead of throwing; that branch checks l again
                // because a null listener also lands there.
                if (l != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    l.onLoadSuccess(response.body());
                } else {
                    if (l != null) {
                        l.onLoadFailed(null, 600);
                    }
                }
            }
        });
    }

    /**
     * A page of "0" is treated by the presenter as a refresh from the top; any other value
     * loads the next page.
     */
    void loadChains(String chainId, String page, final OnLoadListener l) {
        // The page string is sent unchanged; the response data is a ChainsBean that the presenter
        // either replaces or appends.
        apiService.chains(chainId, page).enqueue(new Callback<Bean<ChainsBean>>() {
            @Override
            public void onFailure(Call<Bean<ChainsBean>> call, Throwable t) {
                if (l != null) {
                    l.onLoadFailed(null, 600);
                }
            }

            @Override
            public void onResponse(Call<Bean<ChainsBean>> call, Response<Bean<ChainsBean>> response) {
                if (l != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    l.onLoadSuccess(response.body());
                } else {
                    if (l != null) {
                        l.onLoadFailed(null, 600);
                    }
                }
            }
        });
    }

    void addChain(String chainId, String content, String title, final OnLoadListener l) {
        // On success the body's data is a single ChainsInfo, the newly added entry, which the
        // presenter casts and hands to the view.
        apiService.chainsAdd(chainId, content, title).enqueue(new Callback<Bean<ChainsBean.ChainsInfo>>() {
            @Override
            public void onFailure(Call<Bean<ChainsBean.ChainsInfo>> call, Throwable t) {
                if (l != null) {
                    l.onLoadFailed(null, 600);
                }
            }

            @Override
            public void onResponse(Call<Bean<ChainsBean.ChainsInfo>> call, Response<Bean<ChainsBean.ChainsInfo>> response) {
                if (l != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    l.onLoadSuccess(response.body());
                } else {
                    if (l != null) {
                        l.onLoadFailed(null, 600);
                    }
                }
            }
        });
    }

    void cancelLikeChain(String chainId, final OnLoadListener l) {
        // The mirror of likeChain for a different endpoint, with the same success rule and failure
        // code.
        apiService.chainsLikecancel(chainId).enqueue(new Callback<Bean>() {

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                if (l != null) {
                    l.onLoadFailed(null, 600);
                }
            }

            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                if (l != null && response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    l.onLoadSuccess(response.body());
                } else {
                    if (l != null) {
                        l.onLoadFailed(null, 600);
                    }
                }
            }
        });
    }

}
