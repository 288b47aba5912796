package com.elnevan.kupi.bean;

import java.io.Serializable;

/**
 * Which ad network shows splash and feed ads; held by the Serializable InitInfo.
 */
public class AdConfigBean implements Serializable {
    private int csjOpenScreenDisplay;
    private int tencentOpenScreenDisplay;
    private int csjFeedDisplay;
    private int tencentFeedDisplay;

    public int getCsjFeedDisplay() {
        return csjFeedDisplay;
    }

    public int getCsjOpenScreenDisplay() {
        return csjOpenScreenDisplay;
    }

    public int getTencentFeedDisplay() {
        return tencentFeedDisplay;
    }

    public int getTencentOpenScreenDisplay() {
        return tencentOpenScreenDisplay;
    }
}
