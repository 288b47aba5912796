/*
 * Wraps the consume-page HTTP calls made through the apiService inherited from BaseModel, each
 * enqueued asynchronously with Retrofit. Results go to an OnLoadListener. onLoadSuccess receives
 * the whole Bean envelope, so the caller checks its code and unwraps the data. onLoadFailed
 * receives a Throwable and a code: the HTTP status for an unsuccessful response, or 600 when the
 * call failed without any response.
 */
package com.elnevan.kupi.ui.market.fragment.consume;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.ConsumeBean;
import com.elnevan.kupi.bean.LotteryBean;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BaseModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 消耗包豆页的MVP模型
 */

public class ConsumeBeanModel implements BaseModel {

    /**
     * onLoadSuccess fires only for an HTTP success with a non-null body. Any other response calls
     * neither callback.
     */
    public void drawLottery(String taskId, final OnLoadListener listener) {
        Call<Bean<LotteryBean>> call = apiService.lottery(taskId);
        call.enqueue(new Callback<Bean<LotteryBean>>() {
            @Override
            public void onResponse(Call<Bean<LotteryBean>> call, Response<Bean<LotteryBean>> response) {
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onLoadSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<Bean<LotteryBean>> call, Throwable t) {
                if (listener != null) {
                    // 600 marks a failure with no HTTP response, since onFailure has no status
                    // code to pass.
                    listener.onLoadFailed(t, 600);
                }
            }
        });
    }

    public void exchange(String objId, final OnLoadListener listener) {
        // The objId string is handed to the exchange endpoint unchanged; the presenter converts
        // the item's numeric objid with String.valueOf.
        Call<Bean<LotteryBean>> call = apiService.exchange(objId);
        call.enqueue(new Callback<Bean<LotteryBean>>() {
            @Override
            public void onResponse(Call<Bean<LotteryBean>> call, Response<Bean<LotteryBean>> response) {
                // A non-success status or empty body reaches onLoadFailed, which closes the
                // waiting dialog that has no timeout here.
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onLoadSuccess(response.body());
                } else if (listener != null) {
                    // An HTTP error such as 500 is passed on with its status code and its message
                    // wrapped in a Throwable.
                    listener.onLoadFailed(new Throwable(response.message()), response.code());
                }
            }

            @Override
            public void onFailure(Call<Bean<LotteryBean>> call, Throwable t) {
                if (listener != null) {
                    listener.onLoadFailed(t, 600);
                }
            }
        });
    }

    public void getConsumeTaskList(final OnLoadListener listener) {
        // Takes no arguments; each call fetches the whole consume list, which the presenter passes
        // to the view to replace the current one.
        Call<Bean<List<ConsumeBean>>> call = apiService.getConsumeTaskList();
        call.enqueue(new Callback<Bean<List<ConsumeBean>>>() {
            @Override
            public void onResponse(Call<Bean<List<ConsumeBean>>> call, Response<Bean<List<ConsumeBean>>> response) {
                // Same rule: only a successful response with a body reaches onLoadSuccess.
                if (listener != null && response.body() != null && response.isSuccessful()) {
                    listener.onLoadSuccess(response.body());
                } else if (listener != null) {
                    listener.onLoadFailed(new Throwable(response.message()), response.code());
                }
            }

            @Override
            public void onFailure(Call<Bean<List<ConsumeBean>>> call, Throwable t) {
                if (listener != null) {
                    listener.onLoadFailed(t, 600);
                }
            }
        });
    }
}
