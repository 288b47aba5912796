/*
 * Extends FloatViewPager with a dismiss hook. The constructor installs a position listener whose
 * onDismiss forwards to the IAnimClose set by the host, passing the page view last given through
 * setCurrentShowView. Position changes during the drag are ignored.
 */
package com.elnevan.kupi.ui.imagereview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.elnevan.kupi.ui.photo.FloatViewPager;

/**
 * Pager of the image review screen: dragged far enough it closes, handing the page shown (set by
 * the adapter) to IAnimClose for the return transition.
 */
public class DragViewPager extends FloatViewPager {

    private IAnimClose iAnimClose;
    private View currentShowView;

    public DragViewPager(Context context) {
        this(context, null);
    }

    public DragViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositionListener(new OnPositionChangeListener() {
            @Override
            public void onPositionChange(int x, int y, float xy) {
            }

            @Override
            public void onDismiss() {
                // Without a host callback, a dismiss does nothing. A null current view, for
                // instance before the adapter's first setPrimaryItem, falls back to the
                // no-argument onAnimClose.
                if (iAnimClose == null) {
                    return;
                }
                if (currentShowView != null) {
                    iAnimClose.onAnimClose(currentShowView);
                } else {
                    iAnimClose.onAnimClose();
                }
            }
        });
    }

    public void setIAnimClose(IAnimClose iAnimClose) {
        this.iAnimClose = iAnimClose;
    }

    public void setCurrentShowView(View currentShowView) {
        this.currentShowView = currentShowView;
    }

    public interface IAnimClose {
        void onAnimClose(View v);

        void onAnimClose();
    }
}
