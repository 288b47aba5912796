/*
 * Connects the consume-beans view to ConsumeBeanModel. Constructing it creates the model and
 * registers it with the view, which is how the fragment wires itself up in onLazyLoad. Each model
 * callback unwraps the Bean envelope. A code of 1 passes the data on as a LotteryBean or a
 * ConsumeBean list, and any other code, a null bean or a failure goes to showNetworkError. Only
 * non-silent list loads show and hide the loading dialog.
 */
package com.elnevan.kupi.ui.market.fragment.consume;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.ConsumeBean;
import com.elnevan.kupi.bean.LotteryBean;
import com.elnevan.kupi.impl.OnLoadListener;

import java.util.List;

/**
 * 消耗包豆的Presenter
 */

public class ConsumeBeanPresenter implements ConsumeBeanContract.IConsumeBeanPresenter {

    private ConsumeBeanContract.IConsumeBeanView view;
    private ConsumeBeanModel model;

    public ConsumeBeanPresenter(ConsumeBeanContract.IConsumeBeanView view) {
        this.view = view;
        model = new ConsumeBeanModel();
        // The view's presenter field is set here, before the constructor returns.
        this.view.setPresenter(this);
    }

    @Override
    public void drawLottery(String taskId) {
        model.drawLottery(taskId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                // Only envelope code 1 counts as success; the data is cast to LotteryBean and may
                // still be null, which handleLotteryResult tolerates.
                if (bean != null && bean.getCode() == 1) {
                    LotteryBean lotteryBean = (LotteryBean) bean.getData();
                    view.onLotteryResult(lotteryBean);
                } else {
                    view.showNetworkError();
                }
            }

            @Override
            public void onLoadFailed(Throwable t, int errorCode) {
                view.showNetworkError();
            }
        });
    }

    @Override
    public void loadConsumeTasks(final boolean isSilentLoad) {
        // Silent reloads after a draw or exchange skip the loading dialog, so nothing covers the
        // result dialog.
        if (!isSilentLoad) {        // 静默加载时，不显示刷新框
            view.showLoading();
        }
        model.getConsumeTaskList(new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                // Each non-silent load hides the dialog it showed on both the success and the
                // failure path, before the list or the error is shown.
                if (!isSilentLoad) {
                    view.hideLoading();
                }
                if (bean != null && bean.getCode() == 1) {
                    // The unchecked cast assumes the envelope for this call holds a ConsumeBean
                    // list.
                    List<ConsumeBean> consumeBeanList = (List<ConsumeBean>) bean.getData();
                    view.showConsumeList(consumeBeanList);
                } else {
                    view.showNetworkError();
                }
            }

            @Override
            public void onLoadFailed(Throwable t, int errorCode) {
                if (!isSilentLoad) {
                    view.hideLoading();
                }
                // Any failed list load, silent or not, shows the error toast and closes any open
                // waiting dialog.
                view.showNetworkError();
            }
        });
    }

    @Override
    public void exchangeBean(String objId) {
        model.exchange(objId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                if (bean != null && bean.getCode() == 1) {
                    LotteryBean lotteryBean = (LotteryBean) bean.getData();
                    // The data is passed on even when null; handleExchangeResult then only reloads
                    // and broadcasts.
                    view.onExchangeResult(lotteryBean);
                } else {
                    view.showNetworkError();
                }
            }

            @Override
            public void onLoadFailed(Throwable t, int errorCode) {
                view.showNetworkError();
            }
        });
    }
}
