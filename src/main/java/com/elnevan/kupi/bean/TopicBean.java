package com.elnevan.kupi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of topics. collection holds the user's followed topics (topic tab); isCollection
 * tells whether topics are the user's followed topics or suggestions to follow.
 */
public class TopicBean implements Serializable {
    private List<TopicInfo> topics;
    private List<TopicInfo> collection;
    private boolean isCollection;

    public List<TopicInfo> getCollection() {
        return collection;
    }

    public List<TopicInfo> getTopics() {
        return topics;
    }

    public boolean isCollection() {
        return isCollection;
    }

    /**
     * One topic. focusCount is a String the screens parse, raise and lower locally.
     */
    public static class TopicInfo implements Serializable {
        private String id;
        private String name;
        private String desc;
        private String icon;
        private String newicon;
        private String focusCount;
        private boolean collected;
        private String actinfo;
        private boolean isDZJL;

        public String getActinfo() {
            return actinfo;
        }

        public String getDesc() {
            return desc;
        }

        public String getFocusCount() {
            return focusCount;
        }

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getNewicon() {
            return newicon;
        }

        public boolean isCollected() {
            return collected;
        }

        public boolean isDZJL() {
            return isDZJL;
        }

        public void setCollected(boolean collected) {
            this.collected = collected;
        }

        public void setFocusCount(String focusCount) {
            this.focusCount = focusCount;
        }
    }
}
