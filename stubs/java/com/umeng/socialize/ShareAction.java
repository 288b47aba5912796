// Stand-in for the Umeng share SDK's ShareAction (com.umeng.socialize): the platforms' apps are not
// installed, so share() answers through the callback's onError, later on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    /**
     * The media is dropped and never reaches the callback, whereas the real ShareAction shares it
     * to the platform.
     */
    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction withMedia(UMEmoji emoji) {
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        // With no callback, share does nothing at all.
        if (callback == null) {
            return;
        }
        final SHARE_MEDIA target = platform;
        final UMShareListener listener = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(target, new IllegalStateException(target + " app is not installed"));
            }
        });
    }
}
