package com.elnevan.kupi.ui.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * A fragment that fetches its data once, the first time it is visible with its view made: in a
 * pager when it becomes the current page, otherwise as soon as its view exists (or when it is
 * shown after being added hidden). onLazyLoad() is that fetch.
 */
public class BaseLazyFragment extends BaseFragment {

    private boolean viewCreated;

    private boolean lazyLoaded;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        loadIfVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    private void loadIfVisible() {
        if (!lazyLoaded && viewCreated && getUserVisibleHint() && !isHidden()) {
            lazyLoaded = true;
            onLazyLoad();
        }
    }

    public void onLazyLoad() {
    }
}
