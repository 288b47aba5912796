/*
 * A TextView whose ClickableSpans respond to taps while other touches can reach the parent. In
 * forced mode the view is made non-clickable, and onTouchEvent claims a gesture only when
 * ACTION_DOWN lands on a span. A down anywhere else returns false, so the parent handles that
 * gesture. Without forced mode the normal TextView handling is used, including LinkMovementMethod
 * when it is installed.
 */
package com.elnevan.kupi.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 内容中的话题等 ClickableSpan 可点击；点在 span 以外时事件交给父布局（整条 item 的点击）
 */
public class SpanTouchFixTextView extends AppCompatTextView {

    private boolean needForceEventToParent;
    /**
     * The span under the current gesture's ACTION_DOWN; it is cleared on UP or CANCEL.
     */
    private ClickableSpan pressedSpan;

    public SpanTouchFixTextView(Context context) {
        super(context);
    }

    public SpanTouchFixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 安装可点击 span 的 MovementMethod
     */
    public void setMovementMethodDefault() {
        setMovementMethod(LinkMovementMethod.getInstance());
        // setMovementMethod makes the view clickable again; keep the parent getting the touches.
        setNeedForceEventToParent(needForceEventToParent);
    }

    /**
     * true 时本控件只处理 span 上的点击，其余触摸交给父布局
     */
    public void setNeedForceEventToParent(boolean needForceEventToParent) {
        this.needForceEventToParent = needForceEventToParent;
        // The three flags flip together, so forced mode leaves only the span handling in
        // onTouchEvent and normal mode restores them.
        setFocusable(!needForceEventToParent);
        setClickable(!needForceEventToParent);
        setLongClickable(!needForceEventToParent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!needForceEventToParent) {
            return super.onTouchEvent(event);
        }
        // Only a touch that starts on a span is kept; anything else falls through to the parent.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedSpan = spanAt(event);
                // Returning false on a down outside any span means this view gets no more events
                // of that gesture, and the parent takes it.
                return pressedSpan != null;
            case MotionEvent.ACTION_UP:
                ClickableSpan span = pressedSpan;
                pressedSpan = null;
                // Matching the span under the lifted finger means a press that slides off the span
                // does not click.
                if (span != null && span == spanAt(event)) {
                    span.onClick(this);
                }
                // The up is consumed whenever a span was pressed, even if no click fired.
                return span != null;
            case MotionEvent.ACTION_CANCEL:
                pressedSpan = null;
                return false;
            default:
                // Moves are consumed only while a span is pressed.
                return pressedSpan != null;
        }
    }

    private ClickableSpan spanAt(MotionEvent event) {
        Layout layout = getLayout();
        if (!(getText() instanceof Spanned) || layout == null) {
            return null;
        }
        // Padding is removed and scroll is added to turn view coordinates into the Layout's own
        // coordinates.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
        // getOffsetForHorizontal returns the nearest character offset, so a tap beside the glyphs
        // still resolves to an offset; when several spans cover it, the first one returned is
        // used.
        return spans.length > 0 ? spans[0] : null;
    }
}
