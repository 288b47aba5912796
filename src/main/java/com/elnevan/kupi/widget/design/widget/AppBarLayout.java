/*
 * An AppBarLayout subclass that supplies its own Behavior through getBehavior and adapts offset
 * listeners to its own listener type. The Behavior stores a header height set through
 * HeaderBehavior. It declines to intercept a down event below that height. When the height is zero
 * it intercepts exactly as the parent Behavior does.
 */
package com.elnevan.kupi.widget.design.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 视频详情页的 AppBarLayout：它的 Behavior 只在当前可见的头部区域内接收拖动
 */
public class AppBarLayout extends android.support.design.widget.AppBarLayout
        implements CoordinatorLayout.AttachedBehavior {

    public AppBarLayout(Context context) {
        super(context);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call adds a fresh wrapper that hands the listener this subclass instead of the support
     * type.
     */
    public void addOnOffsetChangedListener(final OnOffsetChangedListener listener) {
        super.addOnOffsetChangedListener(new android.support.design.widget.AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(android.support.design.widget.AppBarLayout appBarLayout, int verticalOffset) {
                listener.onOffsetChanged(AppBarLayout.this, verticalOffset);
            }
        });
    }

    @NonNull
    @Override
    public CoordinatorLayout.Behavior getBehavior() {
        // Each call builds a new Behavior whose headerHeight starts at 0, so it filters no touches
        // until setHeaderHeight is called on it.
        return new Behavior();
    }

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public static class Behavior extends android.support.design.widget.AppBarLayout.Behavior
            implements HeaderBehavior {

        /**
         * Compared with ev.getY() of a down event; a value of zero or less turns the check off.
         */
        private int headerHeight;

        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setHeaderHeight(int headerHeight) {
            this.headerHeight = headerHeight;
        }

        @Override
        public boolean onInterceptTouchEvent(CoordinatorLayout parent,
                                             android.support.design.widget.AppBarLayout child, MotionEvent ev) {
            // A touch below the visible header is left to the content under it.
            if (headerHeight > 0 && ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getY() > headerHeight) {
                // With headerHeight 300, a down at y 450 is not intercepted, while a down at y 200
                // goes on to the parent Behavior.
                return false;
            }
            return super.onInterceptTouchEvent(parent, child, ev);
        }
    }
}
