/*
 * Calls the presenter's view onSearchStart only for a non-null Bean whose code is 1; other codes
 * and failures do nothing, and presenter must be set first.
 */
package com.elnevan.kupi.ui.search.topic;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.impl.OnLoadListener;

class OnSearchStartListener implements OnLoadListener {

    TopicSearchPresenter presenter;

    @Override
    public void onLoadSuccess(Bean t) {
        if (t != null) {
            if (t.getCode() == 1) {
                presenter.view.onSearchStart();
            }
        }
    }

    @Override
    public void onLoadFailed(Throwable e, int code) {
    }
}
