/*
 * Shows a short code as a row of boxes backed by one EditText. The constructor reads
 * android:maxLength (default 4), adds an invisible EditText limited to that length, and lays the
 * same number of bordered cells over it. A watcher on the EditText copies each character into its
 * cell and notifies the listener. Reading, clearing and focusing all go through the EditText, so
 * the cells hold no state of their own.
 */
package com.elnevan.kupi.widget.gridpwd;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.kupi.widget.SimpleTextWatcher;

/**
 * 验证码 / 邀请码的格子输入框：每格显示一个字符，位数取 android:maxLength（默认 4）。
 * 输入由一个透明的 EditText 接收，格子只负责显示。
 */
public class GridPasswordView extends FrameLayout {

    /**
     * The cell count and input limit used when android:maxLength is absent.
     */
    private static final int DEFAULT_LENGTH = 4;

    private final EditText editText;
    private final TextView[] cells;
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLength});
        // This one length sizes both the LengthFilter and the cells array, so the text can never
        // outrun the cells.
        int length = a.getInt(0, DEFAULT_LENGTH);
        a.recycle();

        editText = new EditText(context);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        // Transparent text and background plus a hidden cursor let the EditText take input while
        // the cells show what it holds.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setSingleLine();
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout cellLayout = new LinearLayout(context);
        cellLayout.setOrientation(LinearLayout.HORIZONTAL);
        // An 8dp gap in pixels, used as the left margin of every cell except the first.
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        cells = new TextView[length];
        for (int i = 0; i < length; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            cell.setTextColor(Color.parseColor("#242424"));
            GradientDrawable border = new GradientDrawable();
            border.setStroke(2, Color.parseColor("#DDDDDD"));
            cell.setBackground(border);
            // Width 0 with weight 1 splits the row evenly among the cells.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            lp.leftMargin = i == 0 ? 0 : gap;
            cellLayout.addView(cell, lp);
            cells[i] = cell;
        }
        // The cells only show the text; touches pass through to the EditText beneath.
        addView(cellLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Runs after every edit, including the setText in clearPassword.
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                for (int i = 0; i < cells.length; i++) {
                    // With 4 cells and the text "12", cells 0 and 1 show "1" and "2", and cells 2
                    // and 3 are emptied.
                    cells[i].setText(i < psw.length() ? String.valueOf(psw.charAt(i)) : "");
                }
                if (listener != null) {
                    listener.onTextChanged(psw);
                    // onInputFinish fires each time the text reaches full length, for example
                    // after the last digit is deleted and retyped; onTextChanged always runs
                    // before it.
                    if (psw.length() == cells.length) {
                        listener.onInputFinish(psw);
                    }
                }
            }
        });
    }

    public String getPassWord() {
        return editText.getText().toString();
    }

    public void clearPassword() {
        // Triggers the watcher, which empties the cells and reports an empty string.
        editText.setText("");
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * 输入框获取焦点并弹出软键盘
     */
    public void forceInputViewGetFocus() {
        // Focusability is set before requestFocus, which fails on a view that cannot take focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public interface OnPasswordChangedListener {
        /** 内容变化 */
        void onTextChanged(String psw);

        /** 格子全部填满 */
        void onInputFinish(String psw);
    }
}
