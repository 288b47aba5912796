package com.elnevan.kupi.ui.base;

import com.elnevan.kupi.utils.EventBusUtils;

/**
 * What a base page (activity, fragment, bottom sheet) holds from onCreate to onDestroy: its
 * presenter, attached to the page, and, when the page asks for it, its EventBus registration.
 */
class PageLifecycle {

    private boolean eventBusRegistered;

    /**
     * Attaches the presenter (null when the page has none) to the page and registers the page with
     * EventBus when registerEventBus is true; answers the presenter.
     */
    @SuppressWarnings("unchecked")
    BasePresenter create(Object page, BasePresenter presenter, boolean registerEventBus) {
        if (presenter != null) {
            presenter.attachView(page);
        }
        if (registerEventBus) {
            EventBusUtils.register(page);
            eventBusRegistered = true;
        }
        return presenter;
    }

    void destroy(Object page, BasePresenter presenter) {
        if (eventBusRegistered) {
            EventBusUtils.unregister(page);
            eventBusRegistered = false;
        }
        if (presenter != null) {
            presenter.detachView();
        }
    }

    boolean isEventBusRegistered() {
        return eventBusRegistered;
    }
}
