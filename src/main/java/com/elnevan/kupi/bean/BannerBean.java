package com.elnevan.kupi.bean;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import java.util.List;

/**
 * Slides of the topic tab's banner.
 */
public class BannerBean {
    private List<AdsBean> ads;
    private int count;

    public List<AdsBean> getAds() {
        return ads;
    }

    public int getCount() {
        return count;
    }

    /**
     * One slide: opens feedId or h5Url. ttNativeAd is set at run time for an ad slide and never
     * sent or received.
     */
    public static class AdsBean {
        private String bannerurl;
        private String feedId;
        private String h5Url;
        private int type;
        private transient TTNativeAd ttNativeAd;

        public String getBannerurl() {
            return bannerurl;
        }

        public String getFeedId() {
            return feedId;
        }

        public String getH5Url() {
            return h5Url;
        }

        public TTNativeAd getTtNativeAd() {
            return ttNativeAd;
        }

        public int getType() {
            return type;
        }

        public void setTtNativeAd(TTNativeAd ttNativeAd) {
            this.ttNativeAd = ttNativeAd;
        }
    }
}
