package com.elnevan.kupi.event;

/**
 * EventBus 消息，由 EventFactory 创建、EventBusUtils 发送，在各页面的 handleEvent 中接收
 */
public class BaseEvent {

    /**
     * 事件类型，如 "TYPE_LOGIN_SUCCESS"
     */
    public String type;

    /**
     * 附带数据：动态id、用户id、搜索词、FeedListBean 等
     */
    public Object data;

    /**
     * 附带的状态值，如关注状态 "0"/"1"
     */
    public String value;

    /**
     * 附带的开关，如评论成功后是否滚动到评论
     */
    public Boolean flag;
}
