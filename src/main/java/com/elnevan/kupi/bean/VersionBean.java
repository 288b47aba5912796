package com.elnevan.kupi.bean;

/**
 * The newest app version. forceUpdate "1" forces the update; frequency is the prompt interval.
 */
public class VersionBean {
    private String apkUrl;
    private String forceUpdate;
    private int frequency;
    private int versionCode;
    private String versionDesc;

    public String getApkUrl() {
        return apkUrl;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionDesc() {
        return versionDesc;
    }
}
