/*
 * Lets children get touches until a downward, mostly vertical move, then takes the gesture itself.
 * onDown records the start point, startDragIfNeeded decides when a drag begins and sets the scale
 * pivot, dragTo moves and shrinks the view on each move, and release picks close or snap back on
 * lift. The callbacks arrive in order: offset on down, state 1 at drag start, progress on each
 * move, then either close end or progress 1 followed by state 0.
 */
package com.elnevan.kupi.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 下拉关闭的容器（视频详情页）：向下拖动时页面跟随手指缩小，
 * 松手时拖过四分之一高度则执行关闭动画，否则回弹
 */
public class DragView extends FrameLayout {

    private static final long ANIM_DURATION = 200;
    private static final float MIN_SCALE = 0.5f;

    private IAnimClose iAnimClose;
    private AllowHandler allowHandler;
    /** 视频的高宽比，缩放以视频区域的中心为基准 */
    private float videoScale = 9f / 16f;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public DragView(Context context) {
        this(context, null);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIAnimClose(IAnimClose iAnimClose) {
        this.iAnimClose = iAnimClose;
    }

    public void setDisallowHandler(AllowHandler allowHandler) {
        this.allowHandler = allowHandler;
    }

    public void setVideoScale(float videoScale) {
        this.videoScale = videoScale;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // Returning false lets children handle the down; the start point is still recorded
                // so later moves can be measured from it.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Once this returns true the parent takes over: the child gets a cancel and later
                // moves arrive in onTouchEvent.
                return startDragIfNeeded(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // Returning true keeps the gesture here when no child took the down, so moves
                // reach this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDragIfNeeded(ev)) {
                    // Raw screen coordinates are used because the view itself moves and scales,
                    // which would shift its local coordinates. Moving above the start point is
                    // held at 0.
                    dragTo(Math.max(0, ev.getRawY() - downY));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getRawX();
        downY = ev.getRawY();
        dragging = false;
        // The touch position is reported first, so the allow handler can judge where the drag
        // starts.
        if (iAnimClose != null) {
            iAnimClose.onDragOffset((int) ev.getY());
        }
    }

    /**
     * 向下且以纵向为主的滑动超过 touchSlop，并且没有被 AllowHandler 拦下时开始拖动
     */
    private boolean startDragIfNeeded(MotionEvent ev) {
        if (dragging) {
            return true;
        }
        float dx = ev.getRawX() - downX;
        float dy = ev.getRawY() - downY;
        // With touchSlop 16, a move of dx 10 and dy 20 starts a drag, while dx 30 and dy 20 does
        // not because the sideways motion dominates. Upward moves never start one.
        if (dy > touchSlop && dy > Math.abs(dx)
                && (allowHandler == null || !allowHandler.shouldDisallow())) {
            dragging = true;
            setPivotX(getWidth() / 2f);
            // The pivot sits at half the video height, worked out from the width: a 1080 px wide
            // view with 9/16 gives pivot y 1080 * 9 / 16 / 2 = 303.75, the video's centre.
            setPivotY(getWidth() * videoScale / 2f);
            setDragState(1);
            return true;
        }
        return false;
    }

    private void dragTo(float dy) {
        // On a 2000 px tall view a 500 px drag gives progress 0.75 and scale 0.75; a 1200 px drag
        // gives progress 0.4 while scale stays at the 0.5 floor. Progress itself is not floored. A
        // view with zero height gives 1.
        float progress = getHeight() > 0 ? 1 - dy / getHeight() : 1;
        float scale = Math.max(MIN_SCALE, progress);
        setTranslationY(dy);
        setScaleX(scale);
        setScaleY(scale);
        if (iAnimClose != null) {
            iAnimClose.onDragProgress(progress);
        }
    }

    private void release() {
        // The translation equals the last drag distance; on a 2000 px tall view anything past 500
        // px closes.
        if (getTranslationY() > getHeight() / 4f) {
            animate().translationY(getHeight()).scaleX(MIN_SCALE).scaleY(MIN_SCALE).alpha(0)
                    .setDuration(ANIM_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // animate() returns the same animator for this view each time, so the
                            // listener is cleared to keep it from running again at the end of a
                            // later animation.
                            animate().setListener(null);
                            if (iAnimClose != null) {
                                iAnimClose.onCloseAnimationEnd();
                            }
                        }
                    }).start();
        } else {
            animate().translationY(0).scaleX(1).scaleY(1)
                    .setDuration(ANIM_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animate().setListener(null);
                            if (iAnimClose != null) {
                                iAnimClose.onDragProgress(1);
                            }
                            setDragState(0);
                        }
                    }).start();
        }
    }

    private void setDragState(int state) {
        if (iAnimClose != null) {
            iAnimClose.onDragStateChanged(state);
        }
    }

    /**
     * 拖动与关闭的回调
     */
    public interface IAnimClose {
        /** 关闭动画执行完成 */
        void onCloseAnimationEnd();

        /** 拖动进度：1 为未拖动，越小拖得越远 */
        void onDragProgress(float progress);

        /** 按下位置距本控件顶部的偏移量 */
        void onDragOffset(int offset);

        /** 关闭按钮点击 */
        void onCloseClick(View v);

        /** 1 拖动中，0 回到原位 */
        void onDragStateChanged(int state);
    }

    /**
     * 返回 true 时不允许开始拖动
     */
    public interface AllowHandler {
        boolean shouldDisallow();
    }
}
