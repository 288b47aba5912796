/*
 * Sets up each fragment's presenter and EventBus subscription through a private PageLifecycle in
 * onCreate, and releases them in onDestroy before the framework's own teardown. Subclasses
 * override only the hooks and handleEvent.
 */
package com.elnevan.kupi.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.elnevan.kupi.event.BaseEvent;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Base of the app's fragments: EventBus delivery to handleEvent while isRegisterEventBus() is
 * true (from onCreate to onDestroy), and the presenter made by createPresenter().
 */
public class BaseFragment extends Fragment {

    protected BasePresenter presenter;

    private final PageLifecycle lifecycle = new PageLifecycle();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = lifecycle.create(this, createPresenter(), isRegisterEventBus());
    }

    @Override
    public void onDestroy() {
        lifecycle.destroy(this, presenter);
        super.onDestroy();
    }

    public boolean isRegisterEventBus() {
        return false;
    }

    public void handleEvent(BaseEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(BaseEvent event) {
        // Events that arrive while the lifecycle reports no registration are dropped, and so are
        // null events. handleEvent therefore always gets a non-null event, on the main thread.
        if (lifecycle.isEventBusRegistered() && event != null) {
            handleEvent(event);
        }
    }

    protected BasePresenter createPresenter() {
        return null;
    }
}
