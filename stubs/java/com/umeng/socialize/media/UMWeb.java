// Stand-in for the Umeng share SDK's UMWeb (com.umeng.socialize.media): a web page to share. Nothing is
// shared, so the stand-in keeps nothing of it.
package com.umeng.socialize.media;

public class UMWeb {

    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}
