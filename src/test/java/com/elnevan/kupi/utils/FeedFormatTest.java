/*
 * Checks NumberUtils.formatCount and TimeUtils' duration and publish-time formats against fixed
 * inputs and expected strings.
 */
package com.elnevan.kupi.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Counts, video lengths and publish times as the feed rows show them.
 */
public class FeedFormatTest {

    @Test
    public void countsFromTenThousandAreShownInW() {
        assertEquals("9999", NumberUtils.formatCount("9999"));
        assertEquals("1w", NumberUtils.formatCount("10000"));
        // The tenths digit is cut, not rounded: 12999 is 1.2999w and shows 1.2w; 1234567 is
        // 123.4567w and shows 123.4w.
        assertEquals("1.2w", NumberUtils.formatCount("12999"));
        assertEquals("123.4w", NumberUtils.formatCount("1234567"));
        // An empty string comes back empty instead of failing to parse.
        assertEquals("", NumberUtils.formatCount(""));
    }

    @Test
    public void videoLengthIsMinutesAndSeconds() {
        assertEquals("00:07", TimeUtils.formatDuration(7));
        assertEquals("01:15", TimeUtils.formatDuration(75));
        // Hours appear only from 3600 s on: 3725 s = 1 h 2 min 5 s, with the hour unpadded.
        assertEquals("1:02:05", TimeUtils.formatDuration(3725));
    }

    @Test
    public void publishTimeIsRelativeForAWeek() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", TimeUtils.formatPublishTime(now - 30 * 1000L));
        // Each offset has one extra second so it lands just past the unit boundary, for example 5
        // min 1 s shows as 5 minutes.
        assertEquals("5分钟前", TimeUtils.formatPublishTime(now - 5 * 60 * 1000L - 1000L));
        assertEquals("3小时前", TimeUtils.formatPublishTime(now - 3 * 3600 * 1000L - 1000L));
        assertEquals("2天前", TimeUtils.formatPublishTime(now - 2 * 24 * 3600 * 1000L - 1000L));
        assertEquals("2019-05-04", TimeUtils.formatPublishTime(java.sql.Timestamp.valueOf("2019-05-04 10:00:00").getTime()));
    }
}
