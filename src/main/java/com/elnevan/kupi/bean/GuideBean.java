/*
 * Holds a count string and a list of users, each with an id, nickname, avatar, tag name,
 * signature, a VIP flag and a selected flag. Nothing here counts the selected users or ties count
 * to the list size.
 */
package com.elnevan.kupi.bean;

import java.io.Serializable;
import java.util.List;

public class GuideBean implements Serializable{
    private String count;

    /**
     * Inside GuideBean the name UserInfo refers to the nested class, so this list holds
     * GuideBean.UserInfo entries, not the package-level UserInfo that FeedListBean uses.
     */
    private List<UserInfo> userList;

    public String getCount() {
        return count;
    }

    public List<UserInfo> getUserList() {
        return userList;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setUserList(List<UserInfo> userList) {
        this.userList = userList;
    }

    public static class UserInfo implements Serializable{
        private String id;

        private String nickname;

        private String avatar;

        private String tagName; //标签名

        /**
         * Typed Object, so its runtime type depends on how the bean was filled and must be checked
         * before casting.
         */
        private Object introduce; //个性签名

        private boolean isVip;

        /**
         * Defaults to false and changes only through setSelect. The getter isSelect and the getter
         * isIsVip follow different naming patterns.
         */
        private boolean isSelect; //是否被选中

        public String getAvatar() {
            return avatar;
        }

        public String getId() {
            return id;
        }

        public Object getIntroduce() {
            return introduce;
        }

        public String getNickname() {
            return nickname;
        }

        public String getTagName() {
            return tagName;
        }

        public boolean isIsVip() {
            return isVip;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIntroduce(Object introduce) {
            this.introduce = introduce;
        }

        public void setIsVip(boolean isVip) {
            this.isVip = isVip;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }
    }
}
