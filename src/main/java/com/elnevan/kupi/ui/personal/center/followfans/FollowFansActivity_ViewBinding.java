/*
 * Binds the back and search views of FollowFansActivity to its back and search methods in the form
 * ButterKnife.bind uses. Each click listener is debounced. unbind detaches both listeners and
 * drops every reference, and a second unbind throws.
 */
package com.elnevan.kupi.ui.personal.center.followfans;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnevan.kupi.R;

public class FollowFansActivity_ViewBinding implements Unbinder {
    private FollowFansActivity target;
    private View backView;
    private View searchView;

    @UiThread
    public FollowFansActivity_ViewBinding(FollowFansActivity target, View source) {
        this.target = target;
        // findRequiredView fails when the layout lacks this id, and the description string names
        // the method in that error.
        View view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.img_search, "method 'search'");
        searchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.search();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // target doubles as the bound flag. It is cleared here, so a repeated unbind reaches the
        // exception.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target = null;
            backView.setOnClickListener(null);
            backView = null;
            searchView.setOnClickListener(null);
            searchView = null;
        }
    }
}
