package com.elnevan.kupi.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.utils.EventBusUtils;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Base of the app's fragments: EventBus delivery to handleEvent while isRegisterEventBus() is
 * true (from onCreate to onDestroy), and the presenter made by createPresenter().
 */
public class BaseFragment extends Fragment {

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
