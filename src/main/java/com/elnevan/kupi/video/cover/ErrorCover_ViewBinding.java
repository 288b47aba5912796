/*
 * Connects ErrorCover's layout views and retry clicks to the cover instance, keeping the two
 * clickable views so their listeners can be removed later.
 */
package com.elnevan.kupi.video.cover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnevan.kupi.R;

/**
 * Assigns ErrorCover's four view fields and sends clicks on tv_retry and iv_retry to onViewClick.
 * unbind() undoes this exactly once.
 */
public class ErrorCover_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind; the null value is how a second unbind is detected.
   */
  private ErrorCover target;

  /**
   * Kept only so unbind can remove the click listeners from the two retry views.
   */
  private View retryView;
  private View retryBtnView;

  @UiThread
  public ErrorCover_ViewBinding(final ErrorCover target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, and the quoted text
    // names the field in the error message.
    target.mInfo = Utils.findRequiredViewAsType(source, R.id.tv_error_info, "field 'mInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_retry, "field 'mRetry' and method 'onViewClick'");
    target.mRetry = Utils.castView(view, R.id.tv_retry, "field 'mRetry'", TextView.class);
    retryView = view;
    // The debouncing listener drops taps that follow too quickly, so a burst of taps gives one
    // onViewClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    target.mErrorInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'mErrorInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_retry, "field 'mRetryBtn' and method 'onViewClick'");
    target.mRetryBtn = Utils.castView(view, R.id.iv_retry, "field 'mRetryBtn'", ImageView.class);
    retryBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ErrorCover target = this.target;
    // A second unbind fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInfo = null;
    target.mRetry = null;
    target.mErrorInfo = null;
    target.mRetryBtn = null;

    // Removing the listeners stops later taps from reaching a cover whose fields are already null.
    retryView.setOnClickListener(null);
    retryView = null;
    retryBtnView.setOnClickListener(null);
    retryBtnView = null;
  }
}
