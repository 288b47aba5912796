// Stand-in for PictureSelector 2.x config.PictureMimeType: the media kinds the picker is opened
// for (all, images, videos) and the tests on a picked file's type.
package com.luck.picture.lib.config;

import java.util.Locale;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    /** Whether a path (by its extension) or a MIME type names a GIF. */
    public static boolean isImageGif(String pathOrType) {
        if (pathOrType == null) {
            return false;
        }
        String lower = pathOrType.toLowerCase(Locale.ROOT);
        return lower.endsWith(".gif") || lower.equals("image/gif");
    }

    /** ofVideo() for a video MIME type, else ofImage(). */
    public static int isPictureType(String pictureType) {
        return pictureType != null && pictureType.startsWith("video") ? ofVideo() : ofImage();
    }
}
