/*
 * Wires the cancel view of SearchAllActivity to its tvCancel method through a debounced click
 * listener. unbind removes that listener and drops both references.
 */
package com.elnevan.kupi.ui.search.all;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnevan.kupi.R;

public class SearchAllActivity_ViewBinding implements Unbinder {
  private SearchAllActivity target;

  private View cancelView;

  @UiThread
  public SearchAllActivity_ViewBinding(final SearchAllActivity target, View source) {
    this.target = target;

    View view;
    // Fails with an exception when the layout has no tvCancel view.
    view = Utils.findRequiredView(source, R.id.tvCancel, "method 'tvCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tvCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchAllActivity target = this.target;
    // A second unbind call throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
