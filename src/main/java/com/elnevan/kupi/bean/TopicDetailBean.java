/*
 * Holds a feed list of FeedListBean items, a list of UserInfo entries each with an avatar and an
 * id, a focusCount String, a rank text and two booleans, collected and showActiveUsers. Both this
 * class and UserInfo implement Serializable, and nothing is computed.
 */
package com.elnevan.kupi.bean;

import java.io.Serializable;
import java.util.List;

public class TopicDetailBean implements Serializable {

    private String activeUserRankText;
    private boolean collected;
    private List<FeedListBean> feedList;
    /**
     * This is kept as text, so a count must be parsed by the caller and may be null.
     */
    private String focusCount;
    private List<UserInfo> mostActiveUsers;
    /**
     * Both booleans are false until set, so an unset showActiveUsers reads the same as an explicit
     * false.
     */
    private boolean showActiveUsers;

    public String getActiveUserRankText() {
        return activeUserRankText;
    }

    public List<FeedListBean> getFeedList() {
        return feedList;
    }

    public String getFocusCount() {
        return focusCount;
    }

    public List<UserInfo> getMostActiveUsers() {
        return mostActiveUsers;
    }

    public boolean isCollected() {
        return collected;
    }

    public boolean isShowActiveUsers() {
        return showActiveUsers;
    }

    public void setActiveUserRankText(String activeUserRankText) {
        this.activeUserRankText = activeUserRankText;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public void setFeedList(List<FeedListBean> feedList) {
        this.feedList = feedList;
    }

    public void setFocusCount(String focusCount) {
        this.focusCount = focusCount;
    }

    public void setMostActiveUsers(List<UserInfo> mostActiveUsers) {
        this.mostActiveUsers = mostActiveUsers;
    }

    public void setShowActiveUsers(boolean showActiveUsers) {
        this.showActiveUsers = showActiveUsers;
    }

    /**
     * Carries just an avatar String and an id String, both null until set.
     */
    public static class UserInfo implements Serializable {

        private String avatar;
        private String id;

        public String getAvatar() {
            return avatar;
        }

        public String getId() {
            return id;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
