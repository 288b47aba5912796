// Stand-in for the Umeng share SDK's UMEmoji (com.umeng.socialize.media): an animated image to share.
// Nothing is shared, so the stand-in keeps nothing of it.
package com.umeng.socialize.media;

import android.content.Context;

public class UMEmoji {

    public UMEmoji(Context context, String url) {
    }

    public void setThumb(UMImage thumb) {
    }
}
