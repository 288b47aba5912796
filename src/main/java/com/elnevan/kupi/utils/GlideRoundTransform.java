/*
 * A Glide bitmap transformation that rounds corners, with the radius converted from dp to pixels
 * at transform time using the system display density. equals, hashCode and the disk cache key all
 * depend on the dp radius, so Glide treats instances with the same radius as the same
 * transformation and caches their output apart from other radii.
 */
package com.elnevan.kupi.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds the corners of a loaded picture by a radius given in dp.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private final int radiusDp;

    public GlideRoundTransform(int radiusDp) {
        this.radiusDp = radiusDp;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Example: 8dp at density 2.75 is 22px; a radius of 0 or less returns the bitmap
        // untouched.
        int radius = Math.round(radiusDp * Resources.getSystem().getDisplayMetrics().density);
        return radius > 0 ? TransformationUtils.roundedCorners(pool, toTransform, radius) : toTransform;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radiusDp == radiusDp;
    }

    @Override
    public int hashCode() {
        return GlideRoundTransform.class.getName().hashCode() + radiusDp;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Writes the class name plus the radius, the same data equals compares, so cached results
        // are reused only for equal radii.
        messageDigest.update((GlideRoundTransform.class.getName() + radiusDp).getBytes(Charset.forName("UTF-8")));
    }
}
