/*
 * Connects the tvCancel and iv_back views to the activity's tvCancel() and ivBack() methods
 * through ButterKnife's DebouncingOnClickListener, which ignores a second click arriving in quick
 * succession. unbind detaches both listeners and drops every reference; a second unbind throws.
 */
package com.elnevan.kupi.ui.search.topic;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnevan.kupi.R;

public class TopicSearchActivity_ViewBinding implements Unbinder
{
    private TopicSearchActivity target;

    private View tvCancelView;
    private View ivBackView;
    @UiThread
    public TopicSearchActivity_ViewBinding(final TopicSearchActivity target, View source)
    {
        this.target = target;
        View view;
        // findRequiredView throws if the id is missing from the layout, and the string names the
        // bound method in that error.
        view = Utils.findRequiredView(source, R.id.tvCancel, "method 'tvCancel'");
        tvCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.tvCancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'ivBack'");
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.ivBack();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        final TopicSearchActivity target = this.target;
        // target is cleared first, so any later unbind call ends up in this exception.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Removing the listeners stops the views from keeping a reference to the activity after
        // unbinding.
        tvCancelView.setOnClickListener(null);
        tvCancelView = null;
        ivBackView.setOnClickListener(null);
        ivBackView = null;
    }
}
