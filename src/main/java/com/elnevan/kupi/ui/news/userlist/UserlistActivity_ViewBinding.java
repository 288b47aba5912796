/*
 * Connects the back view of a UserlistActivity to its back method through a debouncing click
 * listener; unbind removes that listener and drops both references.
 */
package com.elnevan.kupi.ui.news.userlist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnevan.kupi.R;

public class UserlistActivity_ViewBinding implements Unbinder {
  private UserlistActivity target;

  private View backView;

  @UiThread
  public UserlistActivity_ViewBinding(final UserlistActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the layout has no iv_back view.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, since target is already null after the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
