package com.elnevan.kupi.bean;

/**
 * Result of a lottery draw or an exchange: code 1 won / exchanged, 0 not won / failed.
 */
public class LotteryBean {
    private int code;
    private String message;
    private String title;
    private String subtitle;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }
}
