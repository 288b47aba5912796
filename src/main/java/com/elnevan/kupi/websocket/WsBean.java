package com.elnevan.kupi.websocket;

/**
 * Data holder for one websocket message. Getters return fields exactly as set, and unset strings
 * stay null.
 */
public class WsBean {
    private String userId; //用户ID
    private String avatar; //用户头像
    private String nickname;  //用户昵称
    private String msg;  //消息内容
    /**
     * This is a primitive, so an unset type reads as 0 rather than null.
     */
    private int type;  //消息类型
    private String feedId;//动态ID
    private String commentId;  //评论ID
    private int num;  //未读数

    public String getAvatar() {
        return avatar;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getMsg() {
        return msg;
    }

    public String getNickname() {
        return nickname;
    }

    public int getNum() {
        return num;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
