package com.elnevan.kupi.utils;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

/**
 * Makes a saved file show in the gallery by registering it with the media store.
 */
public class AlbumNotifyHelper {

    /**
     * createTime 0 means now; width, height and duration (ms) of 0 are left out.
     */
    public static void insertVideoToMediaStore(Context context, String filePath, long createTime, int width,
                                               int height, long duration) {
        long time = createTime > 0 ? createTime : System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, filePath);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, time);
        if (width > 0 && height > 0) {
            values.put(MediaStore.Video.VideoColumns.WIDTH, width);
            values.put(MediaStore.Video.VideoColumns.HEIGHT, height);
        }
        if (duration > 0) {
            values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        }
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
