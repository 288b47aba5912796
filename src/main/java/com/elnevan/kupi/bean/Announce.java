package com.elnevan.kupi.bean;

import java.io.Serializable;

/**
 * A system announcement or assistant message: opens feedid, or url as a web page that may be
 * shared (isshare, sharetile (sic), sharedesc, sharesource, shareUrl). Serializable because
 * AnnouncementActivity keeps the last list in its ACache.
 */
public class Announce implements Serializable {
    private String title;
    private String feedid;
    private String url;
    private String isshare;
    private String sharetile;
    private String sharedesc;
    private String sharesource;
    private String shareUrl;

    public String getFeedid() {
        return feedid;
    }

    public String getIsshare() {
        return isshare;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getSharedesc() {
        return sharedesc;
    }

    public String getSharesource() {
        return sharesource;
    }

    public String getSharetile() {
        return sharetile;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
