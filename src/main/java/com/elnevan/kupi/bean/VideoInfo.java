package com.elnevan.kupi.bean;

/**
 * Size and length (ms) of a video file, read by VideoUtils; all kept as Strings.
 */
public class VideoInfo {
    private String width;
    private String height;
    private String duration;

    public String getDuration() {
        return duration;
    }

    public String getHeight() {
        return height;
    }

    public String getWidth() {
        return width;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
