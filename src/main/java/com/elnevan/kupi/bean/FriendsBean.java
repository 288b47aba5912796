/*
 * Holds one batch of user rows together with a hasMore flag. Each nested UsersBean carries an
 * avatar, nickname, id, a num value stored as text, and two follow flags. All members are plain
 * accessors with no checks or derived values.
 */
package com.elnevan.kupi.bean;

import java.io.Serializable;
import java.util.List;

public class FriendsBean implements Serializable {

    private boolean hasMore;
    private List<UsersBean> users;


    public List<UsersBean> getUsers() {
        return users;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setUsers(List<UsersBean> users) {
        this.users = users;
    }

    public static class UsersBean {

        private String avatar;
        private String nickname;
        private String id;
        /**
         * num is a String, so any count in it has to be parsed by the reader and may be null.
         */
        private String num;
        /**
         * currentFollowTarget and targetFollowCurrent are independent booleans, one for each
         * direction, so all four combinations can be stored. Both default to false, and their
         * getters use a get prefix rather than is.
         */
        private boolean currentFollowTarget;
        private boolean targetFollowCurrent;

        public String getAvatar() {
            return avatar;
        }

        public boolean getCurrentFollowTarget() {
            return currentFollowTarget;
        }

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getNum() {
            return num;
        }

        public boolean getTargetFollowCurrent() {
            return targetFollowCurrent;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setCurrentFollowTarget(boolean currentFollowTarget) {
            this.currentFollowTarget = currentFollowTarget;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public void setTargetFollowCurrent(boolean targetFollowCurrent) {
            this.targetFollowCurrent = targetFollowCurrent;
        }

    }
}
