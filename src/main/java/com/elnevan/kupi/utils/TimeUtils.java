/*
 * Formats durations, elapsed times, publish times and birthdays into display strings, and reads
 * the current date, weekday and hour. Publish times and dates use the device's default time zone,
 * while elapsed times are formatted in UTC so that a millisecond count reads as a duration.
 */
package com.elnevan.kupi.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间格式化
 */
public class TimeUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 视频时长：秒数 → "mm:ss"，一小时以上 "h:mm:ss"
     */
    public static String formatDuration(long seconds) {
        // 3725 seconds gives 1 hour, 2 minutes and 5 seconds, so "1:02:05"; 65 seconds gives
        // "01:05".
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * 计时显示用的格式：一小时以上 "HH:mm:ss"，否则 "mm:ss"
     */
    public static String getFormatPattern(long maxMillis) {
        // Exactly one hour (3600000 ms) already chooses the hour pattern.
        return maxMillis >= HOUR ? "HH:mm:ss" : "mm:ss";
    }

    /**
     * 已过去的毫秒数按 pattern 显示，如 ("mm:ss", 300000) → "05:00"
     */
    public static String formatElapsedTime(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // In UTC the epoch is 00:00:00, so the date for millis prints as the elapsed time; HH
        // wraps at 24 hours, so 25 hours prints "01:00:00".
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * 毫秒数中的整分钟数
     */
    public static String getMinutes(long millis) {
        // Counts whole minutes only, rounding down: 119999 ms gives "1".
        return String.valueOf(millis / MINUTE);
    }

    /**
     * 发布时间：刚刚 / N分钟前 / N小时前 / N天前，一周以上显示日期（今年 "MM-dd"，往年 "yyyy-MM-dd"）
     */
    public static String formatPublishTime(long timestamp) {
        long now = System.currentTimeMillis();
        // A timestamp in the future makes diff negative, so it lands in the first branch.
        long diff = now - timestamp;
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        if (diff < 7 * DAY) {
            // Rounds down like the branches above, so 90 minutes gives 1 hour and 6 days 23 hours
            // gives 6 days; 7 days or more falls through to a date.
            return diff / DAY + "天前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timestamp);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        // Years are compared in the default time zone, so an older post from this year shows
        // without its year.
        String pattern = then.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timestamp));
    }

    /**
     * "yyyy-MM-dd"
     */
    public static String formatDate(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timestamp));
    }

    /**
     * 当前时间按 pattern 显示，如 "yyyy年MM月"、"dd"
     */
    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /**
     * 今天星期几，如 "星期一"
     */
    public static String getDayOfWeek() {
        String[] days = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives the array
        // index.
        return days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 是否在晚间时段（18 点至 24 点），分享文案在此时段另选
     */
    public static boolean isInTimeRange() {
        // True for hours 18 through 23.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 18;
    }

    /**
     * 生日选择结果（"y-M-d"）→ 保存格式 "yyyy-MM-dd"
     */
    public static String toStoredDate(String date) {
        return convert(date, "yyyy-MM-dd");
    }

    /**
     * 生日（"y-M-d"）→ 显示格式 "yyyy年MM月dd日"
     */
    public static String toDisplayDate(String date) {
        return convert(date, "yyyy年MM月dd日");
    }

    private static String convert(String date, String pattern) {
        SimpleDateFormat in = new SimpleDateFormat("y-M-d", Locale.US);
        // Strict parsing rejects dates such as "2020-2-30" instead of rolling them over, and any
        // input that fails to parse is returned unchanged; "1990-1-5" becomes "1990-01-05".
        in.setLenient(false);
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).format(in.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
