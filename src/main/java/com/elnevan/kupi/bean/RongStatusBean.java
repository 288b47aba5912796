/*
 * Holds two String values, baned and limited, as text rather than booleans, so callers compare
 * their exact contents, and both are null until set.
 */
package com.elnevan.kupi.bean;

public class RongStatusBean {
    private String baned;

    private String limited;

    public String getBaned() {
        return baned;
    }

    public String getLimited() {
        return limited;
    }

    public void setBaned(String baned) {
        this.baned = baned;
    }

    public void setLimited(String limited) {
        this.limited = limited;
    }
}
