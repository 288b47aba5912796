/*
 * Watches the decor view's visible frame on every global layout pass and turns large changes in
 * its height into keyboard shown or hidden callbacks. setListener builds an instance whose
 * constructor registers the observer, then hands it the callback; after that the instance is
 * reachable only through the observer. The only state compared is the last height that counted as
 * a keyboard change.
 */
package com.elnevan.kupi.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from the change of the window's visible height.
 */
public class SoftKeyBoardListener {

    /**
     * Both methods receive the change in visible height in pixels, which is always more than 200.
     */
    public interface OnSoftKeyBoardChangeListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }

    private final View rootView;
    private int visibleHeight;
    private OnSoftKeyBoardChangeListener listener;

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int height = r.height();
                // The first pass only records a baseline and reports nothing.
                if (visibleHeight == 0) {
                    visibleHeight = height;
                    return;
                }
                // A change of more than 200px is the keyboard; smaller ones are bars.
                if (visibleHeight - height > 200) {
                    if (listener != null) {
                        listener.onKeyboardShown(visibleHeight - height);
                    }
                    // Example: baseline 1920, the keyboard opens and the frame drops to 1100, so
                    // onKeyboardShown(820) fires and 1100 becomes the baseline; changes of 200 or
                    // less leave the baseline as it is.
                    visibleHeight = height;
                } else if (height - visibleHeight > 200) {
                    if (listener != null) {
                        listener.onKeyboardHidden(height - visibleHeight);
                    }
                    visibleHeight = height;
                }
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity).listener = listener;
    }
}
