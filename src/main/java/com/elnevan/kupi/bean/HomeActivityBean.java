/*
 * Holds three strings describing an activity: an icon, a page and an entrance switch. The switch
 * is a String, not a boolean, so readers decide which text counts as on. Any field never set reads
 * as null.
 */
package com.elnevan.kupi.bean;

import java.io.Serializable;

public class HomeActivityBean implements Serializable {

    /** 活动icon*/
    private String homeActivityIcon;

    /** 活动页面*/
    private String homeActivityUrl;

    /** 活动开关*/
    private String homeActivityEntrance;

    public String getHomeActivityEntrance() {
        return homeActivityEntrance;
    }

    public String getHomeActivityIcon() {
        return homeActivityIcon;
    }

    public String getHomeActivityUrl() {
        return homeActivityUrl;
    }

    public void setHomeActivityEntrance(String homeActivityEntrance) {
        this.homeActivityEntrance = homeActivityEntrance;
    }

    public void setHomeActivityIcon(String homeActivityIcon) {
        this.homeActivityIcon = homeActivityIcon;
    }

    public void setHomeActivityUrl(String homeActivityUrl) {
        this.homeActivityUrl = homeActivityUrl;
    }
}
