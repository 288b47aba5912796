package com.elnevan.kupi.ui.photo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Picture pager that can be dragged away: a vertical drag (down, or either way on a long picture)
 * moves the pager with the finger and reports the offset; let go past a quarter of the height it
 * is dismissed, otherwise it slides back. The page may refuse the drag (a zoomed picture).
 */
public class FloatViewPager extends ViewPager {

    private OnPositionChangeListener positionListener;
    private DisallowInterruptHandler disallowInterruptHandler;
    private LongHandler longHandler;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public FloatViewPager(Context context) {
        this(context, null);
    }

    public FloatViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPositionListener(OnPositionChangeListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setDisallowInterruptHandler(DisallowInterruptHandler disallowInterruptHandler) {
        this.disallowInterruptHandler = disallowInterruptHandler;
    }

    public void setLongHandler(LongHandler longHandler) {
        this.longHandler = longHandler;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = super.onInterceptTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)
                        && (dy > 0 || (longHandler != null && longHandler.isLong()))
                        && (disallowInterruptHandler == null || !disallowInterruptHandler.disallowInterrupt())) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging || intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        float dx = ev.getRawX() - downX;
        float dy = ev.getRawY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setTranslationX(dx);
                setTranslationY(dy);
                reportPosition(dx, dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (Math.abs(dy) > getHeight() / 4f) {
                    if (positionListener != null) {
                        positionListener.onDismiss();
                    }
                } else {
                    animate().translationX(0).translationY(0).setDuration(200).start();
                    reportPosition(0, 0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void reportPosition(float x, float y) {
        if (positionListener != null && getHeight() > 0) {
            positionListener.onPositionChange((int) x, (int) y, Math.abs(y) / getHeight());
        }
    }

    public interface OnPositionChangeListener {
        /** xy: the drag as a share of the pager's height (0 when back in place). */
        void onPositionChange(int x, int y, float xy);

        void onDismiss();
    }

    public interface DisallowInterruptHandler {
        /** true keeps the gesture with the page. */
        boolean disallowInterrupt();
    }

    public interface LongHandler {
        /** true when the page shows a long picture, which may also be dragged upwards. */
        boolean isLong();
    }
}
