package com.elnevan.kupi.bean;

/**
 * A web page's request to open an app page, handed to PageJumpIn: page names it ("feed",
 * "topic", "user", "publish", "beans"), id is the post's or the user's, topic the topic as the
 * app's lists carry it.
 */
public class WebParamsBean {
    private String page;
    private String id;
    private TopicBean.TopicInfo topic;

    public String getPage() {
        return page;
    }

    public String getId() {
        return id;
    }

    public TopicBean.TopicInfo getTopic() {
        return topic;
    }
}
