package com.elnevan.kupi.ui.base;

/**
 * Root of the presenters that a base screen creates through createPresenter(). The screen attaches
 * itself as the view when it is created and detaches when it is destroyed, so a presenter checks
 * view for null before answering a late response.
 */
public class BasePresenter<V> {

    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }
}
