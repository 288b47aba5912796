/*
 * Shows or hides the soft keyboard for one EditText through the InputMethodManager.
 */
package com.elnevan.kupi.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘显示与隐藏
 */
public class KeybordUtils {

    public static void showKeyboard(EditText editText, Context context) {
        // The field is focused first because the input method shows only for a focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so the keyboard closes for that window whether or not the
        // field has focus.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
