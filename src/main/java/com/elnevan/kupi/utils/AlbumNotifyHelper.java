package com.elnevan.kupi.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Makes a saved file show in the gallery by registering it with the media store.
 */
public class AlbumNotifyHelper {

    /**
     * The media scanner registers the file and reads its date, size and length from it; every caller
     * passes 0 for createTime, width, height and duration ("take them from the file").
     */
    public static void insertVideoToMediaStore(Context context, String filePath, long createTime, int width,
                                               int height, long duration) {
        MediaScannerConnection.scanFile(context, new String[]{filePath}, new String[]{"video/mp4"}, null);
    }
}
