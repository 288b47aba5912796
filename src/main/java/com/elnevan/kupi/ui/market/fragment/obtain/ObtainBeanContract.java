/*
 * Pairs a task-status view, which shows status, errors and loading, with a presenter that exposes
 * one refresh method taking a flag.
 */
package com.elnevan.kupi.ui.market.fragment.obtain;

import com.elnevan.kupi.bean.TaskStatusBean;

public interface ObtainBeanContract {
    interface IObtainBeanView {
        void showTaskStatus(TaskStatusBean taskStatusBean);

        void setPresenter(IObtainBeanPresenter presenter);

        void showNetworkError();

        void showLoading();

        void hideLoading();
    }

    interface IObtainBeanPresenter {
        void refreshBeans(boolean refresh);
    }
}
