package com.elnevan.kupi.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnevan.kupi.R;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Glide loads used by the detail pages.
 */
public class ImageLoaderUtils {

    /**
     * An avatar: round, with the default head while loading or on error.
     */
    public static void load(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).apply(new RequestOptions().centerCrop().transform(new GlideCircleTransform())
                .placeholder(R.mipmap.default_header_icon).error(R.mipmap.default_header_icon)).into(imageView);
    }

    /**
     * A picture with the given placeholder and error images.
     */
    public static void loadWithPlaceholder(Context context, ImageView imageView, String url, int placeholder, int error) {
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(placeholder).error(error)).into(imageView);
    }

    /**
     * A blurred copy of the picture, as the background behind a narrow video cover.
     */
    public static void loadBlurred(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3))).into(imageView);
    }
}
