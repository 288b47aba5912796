/*
 * Connects the task-status view to ObtainBeanModel: refreshBeans requests data, then shows the
 * task status when the wrapped response's code is 1 and a network error otherwise. The refresh
 * flag decides whether the loading dialog is shown and hidden around the call.
 */
package com.elnevan.kupi.ui.market.fragment.obtain;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.TaskStatusBean;
import com.elnevan.kupi.impl.OnLoadListener;

public class ObtainBeanPresenter implements ObtainBeanContract.IObtainBeanPresenter {

    private ObtainBeanContract.IObtainBeanView view;
    private ObtainBeanModel model;

    public ObtainBeanPresenter(ObtainBeanContract.IObtainBeanView view) {
        this.view = view;
        model = new ObtainBeanModel();
        // Registers itself with the view so the view can call refreshBeans later.
        this.view.setPresenter(this);
    }

    @Override
    public void refreshBeans(final boolean refresh) {
        if (!refresh) view.showLoading();
        model.getBeansMarketData(new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean taskStatusBeanBean) {
                if (!refresh) view.hideLoading();
                // A body carrying any code other than 1 is shown the same way as a network
                // failure.
                if (taskStatusBeanBean != null && taskStatusBeanBean.getCode() == 1) {
                    view.showTaskStatus((TaskStatusBean) taskStatusBeanBean.getData());
                } else {
                    view.showNetworkError();
                }
            }

            @Override
            public void onLoadFailed(Throwable throwable, int code) {
                if (!refresh) view.hideLoading();
                view.showNetworkError();
            }
        });
    }
}
