/*
 * Models the queue of posts waiting for upload as one object wrapping a list of entries. Each
 * entry stores the post's text and settings, a creation time that identifies it, and the local
 * paths of its media. Every entry field has a setter, so an entry can be filled in step by step
 * before it joins the queue.
 */
package com.elnevan.kupi.bean;

import java.util.List;

/**
 * Queue of posts kept in Preferences until PublishService has uploaded them.
 */
public class PublishFeedBean {
    /**
     * Null until set. setList replaces the whole queue rather than merging into it.
     */
    private List<Publish> list;

    public List<Publish> getList() {
        return list;
    }

    public void setList(List<Publish> list) {
        this.list = list;
    }

    /**
     * One post waiting to be uploaded; createTime identifies it in the queue. topic is the chosen
     * topic, shown again when the post failed.
     */
    public static class Publish {
        private int category;
        private String content;
        /**
         * topicId and topic are set through separate setters, so nothing here keeps them in step.
         */
        private String topicId;
        private TopicBean.TopicInfo topic;
        private String isAnonymous;
        private String userid;
        private String createTime;
        /**
         * Images and video are separate fields, so an entry may carry images, a video, or neither.
         */
        private List<String> imgPaths;
        private String videoPath;

        public int getCategory() {
            return category;
        }

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public List<String> getImgPaths() {
            return imgPaths;
        }

        public String getIsAnonymous() {
            return isAnonymous;
        }

        public String getTopicId() {
            return topicId;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public TopicBean.TopicInfo getTopic() {
            return topic;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setImgPaths(List<String> imgPaths) {
            this.imgPaths = imgPaths;
        }

        public void setIsAnonymous(String isAnonymous) {
            this.isAnonymous = isAnonymous;
        }

        public void setTopicId(String topicId) {
            this.topicId = topicId;
        }

        public void setTopic(TopicBean.TopicInfo topic) {
            this.topic = topic;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }
    }
}
