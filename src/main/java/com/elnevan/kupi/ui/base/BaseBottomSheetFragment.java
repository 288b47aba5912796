/*
 * Gives bottom-sheet dialogs the same presenter and EventBus handling as the app's other bases by
 * handing both to a private PageLifecycle. onCreate takes the presenter it returns, and onDestroy
 * passes that presenter back to it before the dialog's own teardown.
 */
package com.elnevan.kupi.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;

import com.elnevan.kupi.event.BaseEvent;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Bottom sheet with the presenter made by createPresenter() and EventBus delivery to handleEvent
 * while isRegisterEventBus() is true (from onCreate to onDestroy).
 */
public class BaseBottomSheetFragment extends BottomSheetDialogFragment {

    protected BasePresenter presenter;

    private final PageLifecycle lifecycle = new PageLifecycle();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createPresenter() and isRegisterEventBus() are read only here, once per creation. With
        // the default null presenter, a subclass must check presenter before using it.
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
        if (lifecycle.isEventBusRegistered() && event != null) {
            handleEvent(event);
        }
    }

    protected BasePresenter createPresenter() {
        return null;
    }
}
