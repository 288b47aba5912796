package com.elnevan.kupi.download.httpdownload;

/**
 * One download: where it comes from and where the file goes.
 */
public class DownInfo {
    private String url;
    private String savePath;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
