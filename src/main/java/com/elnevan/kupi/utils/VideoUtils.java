package com.elnevan.kupi.utils;

import android.media.MediaMetadataRetriever;

import com.elnevan.kupi.bean.VideoInfo;

import java.util.HashMap;

/**
 * Reads a video's size and length from its file or URL.
 */
public class VideoUtils {

    /**
     * Width, height and duration (ms), or null when the video cannot be read.
     */
    public static VideoInfo getVideoInfo(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            VideoInfo info = new VideoInfo();
            info.setWidth(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.setHeight(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
