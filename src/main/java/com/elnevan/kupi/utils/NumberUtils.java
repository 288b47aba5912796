/*
 * Turns count strings into short labels for display.
 */
package com.elnevan.kupi.utils;

import android.text.SpannableStringBuilder;

/**
 * 点赞、评论、分享、播放等计数的显示
 */
public class NumberUtils {

    /**
     * 一万以下原样显示，一万及以上以“w”为单位、保留一位小数（舍去），如 "12345" → "1.2w"、"10000" → "1w"；
     * 不是数字的原样返回
     */
    public static String formatCount(String count) {
        long number;
        try {
            number = Long.parseLong(count);
        } catch (NumberFormatException e) {
            // Non-numeric text comes back unchanged; null also makes parseLong throw
            // NumberFormatException, so null is returned as well.
            return count;
        }
        if (number < 10000) {
            return String.valueOf(number);
        }
        // Truncates to thousands, then splits into whole and tenths: 12345 gives 12, shown as
        // "1.2w"; 10999 gives 10, shown as "1w".
        long tenths = number / 1000;
        return tenths % 10 == 0 ? tenths / 10 + "w" : tenths / 10 + "." + tenths % 10 + "w";
    }

    /**
     * 同 formatCount，用于需要 Spannable 的控件
     */
    public static SpannableStringBuilder formatCountSpannable(String count) {
        return new SpannableStringBuilder(formatCount(count));
    }
}
