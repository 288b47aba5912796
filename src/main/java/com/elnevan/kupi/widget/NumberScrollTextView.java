/*
 * Animates a TextView's number from the value shown to a new one when both texts are plain digit
 * strings. setText cancels any running animation, parses the old and new text, and then either
 * sets the text at once or starts a 500 ms ValueAnimator. Each update writes an interpolated
 * integer through the parent setText, and the end listener writes the exact requested text.
 */
package com.elnevan.kupi.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 数字滚动的 TextView：新旧文字都是整数时，从旧值滚动到新值；否则直接显示
 */
public class NumberScrollTextView extends AppCompatTextView {

    private static final long DURATION = 500;

    private ValueAnimator animator;

    public NumberScrollTextView(Context context) {
        super(context);
    }

    public NumberScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        // cancel() also runs the old end listener, which writes that animation's target text, so
        // the parse below reads the previous target rather than a midway number.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        final Long from = parse(getText());
        final Long to = parse(text);
        // Non-numeric text, text over 18 digits, or an unchanged value is shown at once without
        // animating.
        if (from == null || to == null || from.equals(to)) {
            super.setText(text, type);
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // From 100 to 150 at fraction 0.5 this gives 100 + (long)(50 * 0.5) = 125, and the
                // cast truncates. The parent setText is used so this override is not re-entered.
                long value = from + (long) ((to - from) * animation.getAnimatedFraction());
                NumberScrollTextView.super.setText(String.valueOf(value), type);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The exact text given is shown at the end (the same digits, without rounding).
                NumberScrollTextView.super.setText(text, type);
            }
        });
        animator.start();
    }

    private static Long parse(CharSequence text) {
        // At most 18 digits always fits in a long, so parseLong cannot overflow; a sign or any
        // other non-digit means no animation.
        if (text == null || text.length() == 0 || text.length() > 18) {
            return null;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return null;
            }
        }
        return Long.parseLong(text.toString());
    }
}
