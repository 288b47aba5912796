/*
 * Binds CloseCover's close icon to its mCloseIcon field and sends clicks on it to onViewClick
 * through a debouncing listener. unbind clears the field, removes the listener and drops both
 * references; a second call throws IllegalStateException.
 */
package com.elnevan.kupi.video.cover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnevan.kupi.R;

public class CloseCover_ViewBinding implements Unbinder {
  private CloseCover target;

  private View targetView;

  @UiThread
  public CloseCover_ViewBinding(final CloseCover target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the layout has no iv_close view; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'mCloseIcon' and method 'onViewClick'");
    target.mCloseIcon = Utils.castView(view, R.id.iv_close, "field 'mCloseIcon'", ImageView.class);
    targetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CloseCover target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCloseIcon = null;

    targetView.setOnClickListener(null);
    targetView = null;
  }
}
