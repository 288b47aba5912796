package com.elnevan.kupi.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;

import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.utils.EventBusUtils;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Bottom sheet with the presenter made by createPresenter() and EventBus delivery to handleEvent
 * while isRegisterEventBus() is true (from onCreate to onDestroy).
 */
public class BaseBottomSheetFragment extends BottomSheetDialogFragment {

    protected BasePresenter presenter;

    private boolean eventBusRegistered;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
        if (isRegisterEventBus()) {
            EventBusUtils.register(this);
            eventBusRegistered = true;
        }
    }

    @Override
    public void onDestroy() {
        if (eventBusRegistered) {
            EventBusUtils.unregister(this);
            eventBusRegistered = false;
        }
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    public boolean isRegisterEventBus() {
        return false;
    }

    public void handleEvent(BaseEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(BaseEvent event) {
        if (eventBusRegistered && event != null) {
            handleEvent(event);
        }
    }

    protected BasePresenter createPresenter() {
        return null;
    }
}
