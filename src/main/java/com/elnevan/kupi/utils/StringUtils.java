/*
 * Static helpers that read string resources through the application context, test and count text,
 * trim input and set text colours from colour resources.
 */
package com.elnevan.kupi.utils;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevan.kupi.KuPiApplication;

/**
 * 字符串工具：读取字符串资源、判断与计数
 */
public class StringUtils {

    public static String getString(int resId) {
        return KuPiApplication.getAppContext().getString(resId);
    }

    /**
     * 用参数填充字符串资源中的占位符
     */
    public static String getFormattedString(int resId, Object... formatArgs) {
        return KuPiApplication.getAppContext().getString(resId, formatArgs);
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * 是否为整数（计数字段在 Integer.parseInt 之前检查）
     */
    public static boolean isNumber(String text) {
        // Only an optional minus sign followed by digits passes: "-12" is true, while "+3", "1.5"
        // and " 7" are false.
        return !TextUtils.isEmpty(text) && text.matches("-?\\d+");
    }

    /**
     * text 中 target 出现的次数
     */
    public static int countOccurrences(String text, String target) {
        int count = 0;
        // Matches do not overlap, because each search resumes after the previous match: "aaaa"
        // with "aa" counts 2, and "aaa" counts 1.
        int index = text.indexOf(target);
        while (index >= 0) {
            count++;
            index = text.indexOf(target, index + target.length());
        }
        return count;
    }

    /**
     * 输入框中去掉首尾空白的文字
     */
    public static String getInputText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * 正常评论的文字颜色
     */
    public static void setNormalTextColor(TextView textView, int colorRes) {
        // colorRes is a colour resource id, resolved to an ARGB value through the view's own
        // context.
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), colorRes));
    }

    /**
     * 已删除评论的文字颜色
     */
    public static void setDeletedTextColor(TextView textView, int colorRes) {
        // Resolves the colour the same way as setNormalTextColor; the colour passed in decides the
        // look.
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), colorRes));
    }
}
