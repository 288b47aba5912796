/*
 * Holds a user profile as parsed from an answer. It ranges from public fields such as nickname,
 * avatar and tags to account fields such as mobile, token and the beans balance. Follow state is
 * held twice, as an int flag for each direction and as a separate boolean. Each has its own
 * setter, so changing one leaves the other as it was. The nested tag types are read-only.
 */
package com.elnevan.kupi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A user profile. Serializable because FeedListBean holds it and it travels as the
 * "USER_INFO" extra. isVip is "1" for a VIP; currentFollowTarget says whether the signed-in
 * user follows this user, targetFollowCurrent whether this user follows back.
 */
public class UserInfo implements Serializable {
    private String id;
    private String nickname;
    private String avatar;
    private String introduce;
    /**
     * A String, so it is compared as text, for example "1".equals(getIsVip()).
     */
    private String isVip;
    /**
     * setCurrentFollowTarget leaves following unchanged, and setFollowing leaves these ints
     * unchanged.
     */
    private int currentFollowTarget;
    private int targetFollowCurrent;
    private boolean following;
    private String beannum;
    private String mobile;
    /**
     * Account data such as this token and mobile are serialized with the object wherever it
     * travels as an extra.
     */
    private String token;
    private String sex;
    private String province;
    private String city;
    private String birthdatFmt;
    private String createtime;
    private int beInvited;
    private int haspushfollow;
    /**
     * Both tag lists are null when the answer carries none, so check before iterating.
     */
    private List<TagInfo> tags;
    private List<CustomTagInfo> customTags;

    public String getAvatar() {
        return avatar;
    }

    public int getBeInvited() {
        return beInvited;
    }

    public String getBeannum() {
        return beannum;
    }

    public String getBirthdatFmt() {
        return birthdatFmt;
    }

    public String getCity() {
        return city;
    }

    public String getCreatetime() {
        return createtime;
    }

    public int getCurrentFollowTarget() {
        return currentFollowTarget;
    }

    public List<CustomTagInfo> getCustomTags() {
        return customTags;
    }

    public int getHaspushfollow() {
        return haspushfollow;
    }

    public String getId() {
        return id;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getIsVip() {
        return isVip;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProvince() {
        return province;
    }

    public String getSex() {
        return sex;
    }

    public List<TagInfo> getTags() {
        return tags;
    }

    public int getTargetFollowCurrent() {
        return targetFollowCurrent;
    }

    public String getToken() {
        return token;
    }

    public boolean isFollowing() {
        return following;
    }

    /**
     * Setters exist only for avatar, id, mobile, nickname and the follow fields; everything else
     * changes only through a new parse.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCurrentFollowTarget(int currentFollowTarget) {
        this.currentFollowTarget = currentFollowTarget;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Official tag shown on the personal page.
     */
    public static class TagInfo implements Serializable {
        private String icon;
        private String icon2;
        private String name;

        public String getIcon() {
            return icon;
        }

        public String getIcon2() {
            return icon2;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * User tag chip; canClick 1 makes it clickable.
     */
    public static class CustomTagInfo implements Serializable {
        private String icon;
        private String name;
        private int canClick;

        /**
         * An int, so clickable means canClick == 1. Any other value leaves the chip inert,
         * including the 0 a missing field parses to.
         */
        public int getCanClick() {
            return canClick;
        }

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }
    }
}
