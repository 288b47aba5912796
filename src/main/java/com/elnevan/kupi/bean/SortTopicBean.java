/*
 * Groups topics in two levels: an outer list of TopicsBeanX, each pairing a topictype String with
 * its own list of TopicBean.TopicInfo. Both levels name their list field topics, but the element
 * types differ, so the outer and inner getTopics return different things.
 */
package com.elnevan.kupi.bean;

import java.io.Serializable;
import java.util.List;

public class SortTopicBean implements Serializable {

    private List<TopicsBeanX> topics;

    public List<TopicsBeanX> getTopics() {
        return topics;
    }

    public void setTopics(List<TopicsBeanX> topics) {
        this.topics = topics;
    }

    public static class TopicsBeanX {

        private List<TopicBean.TopicInfo> topics;
        private String topictype;

        public List<TopicBean.TopicInfo> getTopics() {
            return topics;
        }

        public String getTopictype() {
            return topictype;
        }

        public void setTopics(List<TopicBean.TopicInfo> topics) {
            this.topics = topics;
        }

        public void setTopictype(String topictype) {
            this.topictype = topictype;
        }

    }
}
