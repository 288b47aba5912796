/*
 * Share title, description, image url, target url and source, as a web page supplies them. It has
 * only getters, so a parser sets the fields by name.
 */
package com.elnevan.kupi.bean;

/**
 * Share data supplied by a web page.
 */
public class WebShareBean {
    private String title;
    private String desc;
    private String imgUrl;
    private String pathUrl;
    private String sharesource;

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPathUrl() {
        return pathUrl;
    }

    public String getSharesource() {
        return sharesource;
    }

    public String getTitle() {
        return title;
    }
}
