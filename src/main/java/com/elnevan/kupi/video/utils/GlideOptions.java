package com.elnevan.kupi.video.utils;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options built with a bitmap transformation (what Glide's generated options class of the
 * app offered).
 */
public final class GlideOptions {

    private GlideOptions() {
    }

    public static RequestOptions bitmapTransform(@NonNull Transformation<Bitmap> transformation) {
        return RequestOptions.bitmapTransform(transformation);
    }
}
