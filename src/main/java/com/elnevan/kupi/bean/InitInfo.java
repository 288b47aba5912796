/*
 * Carries a flat set of configuration values as a mutable, Serializable bean: an AdConfigBean, a
 * nested PushTask, lists of TabInfo entries and search default texts, a long updataTime and a run
 * of display and refresh options. Nothing is computed or checked, and each getter returns exactly
 * what the matching setter last stored. Every reference field stays null until set. Almost every
 * option is a String, even where its name speaks of counts, seconds or show flags, so any numeric
 * or boolean reading is left to the code that consumes the bean.
 */
package com.elnevan.kupi.bean;

import java.io.Serializable;
import java.util.List;

public class InitInfo implements Serializable {

    /**
     * AdConfigBean is declared elsewhere, so a populated InitInfo serializes only if AdConfigBean
     * is itself Serializable.
     */
    private AdConfigBean adconfig;
    /**
     * Although the name reads as an index, the value is kept as a String, so callers must parse it
     * and cope with null or non-numeric text.
     */
    private String defaultTagIndex;
    private String h5Domain;
    private String hasMoreTimer;
    private String horseRaceLampPosition;
    private String horseRaceLampShow;
    private String imageDisplayType;
    private PushTask pushTask;
    private String refreshButtonShow;
    /**
     * This and the other refresh values below are also Strings, so seconds and counts arrive as
     * text and are never validated here.
     */
    private String refreshDisplayAfterLastOpendSeconds;
    private String refreshDisplayCount;
    private String refreshDisplayIntervalSecondsOnRecommondList;
    private String refreshDisplayOnInstalled;
    private String videoAutoplay;
    private String videoDisplayType;
    /**
     * Lists are stored and returned by reference, so adding to the list a getter returns changes
     * this bean. A null list stays null and is not replaced by an empty one.
     */
    private List<String> serchDefaultText;
    private List<TabInfo> tabInfo;
    /**
     * This is the only primitive field of the outer class, so it reads 0 until set and cannot show
     * whether a value was ever supplied.
     */
    private long updataTime;

    public AdConfigBean getAdconfig() {
        return adconfig;
    }

    public String getDefaultTagIndex() {
        return defaultTagIndex;
    }

    public String getH5Domain() {
        return h5Domain;
    }

    public String getHasMoreTimer() {
        return hasMoreTimer;
    }

    public String getHorseRaceLampPosition() {
        return horseRaceLampPosition;
    }

    public String getHorseRaceLampShow() {
        return horseRaceLampShow;
    }

    public String getImageDisplayType() {
        return imageDisplayType;
    }

    public PushTask getPushTask() {
        return pushTask;
    }

    public String getRefreshButtonShow() {
        return refreshButtonShow;
    }

    public String getRefreshDisplayAfterLastOpendSeconds() {
        return refreshDisplayAfterLastOpendSeconds;
    }

    public String getRefreshDisplayCount() {
        return refreshDisplayCount;
    }

    public String getRefreshDisplayIntervalSecondsOnRecommondList() {
        return refreshDisplayIntervalSecondsOnRecommondList;
    }

    public String getRefreshDisplayOnInstalled() {
        return refreshDisplayOnInstalled;
    }

    public String getVideoAutoplay() {
        return videoAutoplay;
    }

    public String getVideoDisplayType() {
        return videoDisplayType;
    }

    public List<String> getSerchDefaultText() {
        return serchDefaultText;
    }

    public List<TabInfo> getTabInfo() {
        return tabInfo;
    }

    public long getUpdataTime() {
        return updataTime;
    }

    public void setAdconfig(AdConfigBean adconfig) {
        this.adconfig = adconfig;
    }

    public void setDefaultTagIndex(String defaultTagIndex) {
        this.defaultTagIndex = defaultTagIndex;
    }

    public void setH5Domain(String h5Domain) {
        this.h5Domain = h5Domain;
    }

    public void setHasMoreTimer(String hasMoreTimer) {
        this.hasMoreTimer = hasMoreTimer;
    }

    public void setHorseRaceLampPosition(String horseRaceLampPosition) {
        this.horseRaceLampPosition = horseRaceLampPosition;
    }

    public void setHorseRaceLampShow(String horseRaceLampShow) {
        this.horseRaceLampShow = horseRaceLampShow;
    }

    public void setImageDisplayType(String imageDisplayType) {
        this.imageDisplayType = imageDisplayType;
    }

    public void setPushTask(PushTask pushTask) {
        this.pushTask = pushTask;
    }

    public void setRefreshButtonShow(String refreshButtonShow) {
        this.refreshButtonShow = refreshButtonShow;
    }

    public void setRefreshDisplayAfterLastOpendSeconds(String refreshDisplayAfterLastOpendSeconds) {
        this.refreshDisplayAfterLastOpendSeconds = refreshDisplayAfterLastOpendSeconds;
    }

    public void setRefreshDisplayCount(String refreshDisplayCount) {
        this.refreshDisplayCount = refreshDisplayCount;
    }

    public void setRefreshDisplayIntervalSecondsOnRecommondList(String refreshDisplayIntervalSecondsOnRecommondList) {
        this.refreshDisplayIntervalSecondsOnRecommondList = refreshDisplayIntervalSecondsOnRecommondList;
    }

    public void setRefreshDisplayOnInstalled(String refreshDisplayOnInstalled) {
        this.refreshDisplayOnInstalled = refreshDisplayOnInstalled;
    }

    public void setSerchDefaultText(List<String> serchDefaultText) {
        this.serchDefaultText = serchDefaultText;
    }

    public void setTabInfo(List<TabInfo> tabInfo) {
        this.tabInfo = tabInfo;
    }

    public void setUpdataTime(long updataTime) {
        this.updataTime = updataTime;
    }

    public void setVideoAutoplay(String videoAutoplay) {
        this.videoAutoplay = videoAutoplay;
    }

    public void setVideoDisplayType(String videoDisplayType) {
        this.videoDisplayType = videoDisplayType;
    }

    /**
     * Wraps a single boolean, which is false until set.
     */
    public static class PushTask implements Serializable {

        private boolean isNeedPush;

        /**
         * Under JavaBeans naming, isIsNeedPush and setIsNeedPush both map to the property
         * isNeedPush, which matches the field name.
         */
        public boolean isIsNeedPush() {
            return isNeedPush;
        }

        public void setIsNeedPush(boolean isNeedPush) {
            this.isNeedPush = isNeedPush;
        }

    }
}
