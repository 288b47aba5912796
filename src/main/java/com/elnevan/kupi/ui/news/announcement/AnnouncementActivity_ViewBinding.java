/*
 * Connects the back button of AnnouncementActivity to its back() method, and removes that click
 * listener on unbind.
 */
package com.elnevan.kupi.ui.news.announcement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnevan.kupi.R;

public class AnnouncementActivity_ViewBinding implements Unbinder {
    private AnnouncementActivity activity;
    private View backView;

    @UiThread
    public AnnouncementActivity_ViewBinding(final AnnouncementActivity activity, View view) {
        this.activity = activity;

        View view1;

        // Fails if the layout has no iv_back view; the string only names the target method in that
        // error.
        view1 = Utils.findRequiredView(view, R.id.iv_back, "method 'back'");
        backView = view1;
        // The debouncing listener ignores rapid repeat taps, so back() is called once per tap
        // burst.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.back();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // A second unbind throws, because the first one nulls the activity reference.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        activity = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
