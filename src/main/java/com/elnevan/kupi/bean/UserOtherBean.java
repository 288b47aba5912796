/*
 * Holds the answer of getUserCounts: three counts kept as Strings and two follow flags kept as
 * ints. There are no setters, so Gson fills the fields by name.
 */
package com.elnevan.kupi.bean;

/**
 * Counters and follow relation of the user shown on a personal page.
 */
public class UserOtherBean {
    private String beLikedCount;
    private String excellentCommentCount;
    private String followerCount;
    private String followingCount;
    /**
     * These two are ints, so a flag missing from the answer reads as 0.
     */
    private int currentFollowTarget;
    private int targetFollowCurrent;

    public String getBeLikedCount() {
        return beLikedCount;
    }

    public int getCurrentFollowTarget() {
        return currentFollowTarget;
    }

    public String getExcellentCommentCount() {
        return excellentCommentCount;
    }

    public String getFollowerCount() {
        return followerCount;
    }

    public String getFollowingCount() {
        return followingCount;
    }

    public int getTargetFollowCurrent() {
        return targetFollowCurrent;
    }
}
