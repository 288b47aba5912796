// Stand-in for the Umeng share SDK's UMImage (com.umeng.socialize.media): an image to share. Nothing is
// shared, so the stand-in keeps nothing of it.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, Bitmap bitmap) {
    }

    public UMImage(Context context, int resId) {
    }

    public void setThumb(UMImage thumb) {
    }
}
