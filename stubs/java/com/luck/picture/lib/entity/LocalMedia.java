// Stand-in for PictureSelector 2.x entity.LocalMedia: one picked file, as the picker returns it.
package com.luck.picture.lib.entity;

import com.luck.picture.lib.config.PictureMimeType;

import java.io.Serializable;

public class LocalMedia implements Serializable {

    private final String path;
    private final String compressPath;
    private final String pictureType;

    /**
     * @param compressPath the compressed copy, or null when the picker did not compress
     * @param pictureType  the file's MIME type, such as "image/jpeg" or "video/mp4"
     */
    public LocalMedia(String path, String compressPath, String pictureType) {
        this.path = path;
        this.compressPath = compressPath;
        this.pictureType = pictureType;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public String getPictureType() {
        return pictureType;
    }

    /** PictureMimeType.ofImage() or ofVideo(). */
    public int getMimeType() {
        return PictureMimeType.isPictureType(pictureType);
    }
}
