/*
 * Wraps a list of PersonalMessage records together with announcement and assistant message texts,
 * their dates and several count fields, all stored as plain values. Unlike PersonalMessage, this
 * class does not implement Serializable, so it cannot be passed where a Serializable is required.
 */
package com.elnevan.kupi.bean;

import java.util.List;

public class PersonalMessageList {

    /**
     * Content and date strings come in pairs, one for the announcement and one for the assistant
     * message. Each is stored as given, with no date parsing.
     */
    private String announceContent;
    private String announceDate;
    private String assistantMsgContent;
    private String assistantMsgDate;
    /**
     * This and the following count fields are Strings, so a caller must parse them itself and
     * handle null or non-numeric text. For example, Integer.parseInt on "3" gives 3.
     */
    private String hasAnnounceNum;
    private String hasAssistantMsgNum;
    private String hasReadCommentMsgNum;
    private String hasReadFollowMsgNum;
    private String hasReadLikeMsgNum;
    /**
     * The list is returned by reference and is null until set, so callers must handle both an
     * empty list and a missing one.
     */
    private List<PersonalMessage> list;

    public String getAnnounceContent() {
        return announceContent;
    }

    public String getAnnounceDate() {
        return announceDate;
    }

    public String getAssistantMsgContent() {
        return assistantMsgContent;
    }

    public String getAssistantMsgDate() {
        return assistantMsgDate;
    }

    public String getHasAnnounceNum() {
        return hasAnnounceNum;
    }

    public String getHasAssistantMsgNum() {
        return hasAssistantMsgNum;
    }

    public String getHasReadCommentMsgNum() {
        return hasReadCommentMsgNum;
    }

    public String getHasReadFollowMsgNum() {
        return hasReadFollowMsgNum;
    }

    public String getHasReadLikeMsgNum() {
        return hasReadLikeMsgNum;
    }

    public List<PersonalMessage> getList() {
        return list;
    }

    public void setAnnounceContent(String announceContent) {
        this.announceContent = announceContent;
    }

    public void setAnnounceDate(String announceDate) {
        this.announceDate = announceDate;
    }

    public void setAssistantMsgContent(String assistantMsgContent) {
        this.assistantMsgContent = assistantMsgContent;
    }

    public void setAssistantMsgDate(String assistantMsgDate) {
        this.assistantMsgDate = assistantMsgDate;
    }

    public void setHasAnnounceNum(String hasAnnounceNum) {
        this.hasAnnounceNum = hasAnnounceNum;
    }

    public void setHasAssistantMsgNum(String hasAssistantMsgNum) {
        this.hasAssistantMsgNum = hasAssistantMsgNum;
    }

    public void setHasReadCommentMsgNum(String hasReadCommentMsgNum) {
        this.hasReadCommentMsgNum = hasReadCommentMsgNum;
    }

    public void setHasReadFollowMsgNum(String hasReadFollowMsgNum) {
        this.hasReadFollowMsgNum = hasReadFollowMsgNum;
    }

    public void setHasReadLikeMsgNum(String hasReadLikeMsgNum) {
        this.hasReadLikeMsgNum = hasReadLikeMsgNum;
    }

    public void setList(List<PersonalMessage> list) {
        this.list = list;
    }
}
