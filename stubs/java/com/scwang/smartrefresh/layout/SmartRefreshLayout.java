// Stand-in for SmartRefreshLayout 1.x SmartRefreshLayout: wraps one content view. Pulling the
// content down from its top past the header height, or autoRefresh, shows a spinner above the
// content and calls the OnRefreshListener; finishRefresh puts the content back. With over-scroll
// drag on, the content can also be dragged up past its end and springs back when let go.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ProgressBar header;
    private final int headerHeight;
    private final int touchSlop;
    private OnRefreshListener refreshListener;
    private RefreshState state = RefreshState.None;
    private boolean enableOverScrollDrag;
    private float downY;
    private boolean dragging;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A plain ProgressBar stands in for the header, where the library lays out a RefreshHeader
        // view above the content.
        header = new ProgressBar(context);
        header.setVisibility(INVISIBLE);
        int size = headerHeight / 2;
        LayoutParams params = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.topMargin = (headerHeight - size) / 2;
        addView(header, params);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setEnableOverScrollDrag(boolean enabled) {
        enableOverScrollDrag = enabled;
    }

    public RefreshState getState() {
        return state;
    }

    /** Starts a refresh unless one is running; the listener is called on the next main-loop turn. */
    public boolean autoRefresh() {
        if (state != RefreshState.None) {
            return false;
        }
        showRefreshing();
        handler.post(() -> {
            if (state == RefreshState.Refreshing && refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        });
        return true;
    }

    public void finishRefresh() {
        reset();
    }

    public void finishRefresh(int delayed) {
        handler.postDelayed(this::reset, delayed);
    }

    private View content() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void showRefreshing() {
        state = RefreshState.Refreshing;
        header.setVisibility(VISIBLE);
        View content = content();
        if (content != null) {
            content.setTranslationY(headerHeight);
        }
    }

    private void reset() {
        state = RefreshState.None;
        header.setVisibility(INVISIBLE);
        View content = content();
        if (content != null) {
            content.setTranslationY(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null || state == RefreshState.Refreshing) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = event.getY() - downY;
            dragging = dy > touchSlop && !content.canScrollVertically(-1)
                    || dy < -touchSlop && enableOverScrollDrag && !content.canScrollVertically(1);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null || state == RefreshState.Refreshing) {
            return false;
        }
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dy > 0) {
                    // The state stays PullDownToRefresh however far the content is pulled, because
                    // this stub has no ReleaseToRefresh state; the library switches to
                    // ReleaseToRefresh once the drag passes the header's trigger height.
                    state = RefreshState.PullDownToRefresh;
                    header.setVisibility(VISIBLE);
                    content.setTranslationY(dy / 2);
                } else {
                    state = RefreshState.None;
                    header.setVisibility(INVISIBLE);
                    content.setTranslationY(enableOverScrollDrag ? dy / 2 : 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && state == RefreshState.PullDownToRefresh && content.getTranslationY() >= headerHeight) {
                    showRefreshing();
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else {
                    reset();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
