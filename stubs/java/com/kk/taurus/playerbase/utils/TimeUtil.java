// Stand-in for PlayerBase 3.3.x utils.TimeUtil: formats play positions for the controller.
package com.kk.taurus.playerbase.utils;

import java.util.Locale;

public final class TimeUtil {

    private static final String FORMAT_MINUTES = "%02d:%02d";
    private static final String FORMAT_HOURS = "%02d:%02d:%02d";

    private TimeUtil() {
    }

    /** The format for a video of this length: with hours from one hour up. */
    public static String getFormat(long maxTimeMs) {
        return maxTimeMs >= 3600 * 1000L ? FORMAT_HOURS : FORMAT_MINUTES;
    }

    public static String getTime(String format, long timeMs) {
        long seconds = Math.max(timeMs, 0) / 1000;
        if (FORMAT_HOURS.equals(format)) {
            return String.format(Locale.US, FORMAT_HOURS, seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, FORMAT_MINUTES, seconds / 60, seconds % 60);
    }
}
