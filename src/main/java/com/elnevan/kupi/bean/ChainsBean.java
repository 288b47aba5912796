/*
 * Holds one page of chain entries as parsed from an answer. The entry type pairs its getters with
 * setters for most fields, so an entry can be built or changed in place after loading. That covers
 * its content, like state and count, author and type.
 */
package com.elnevan.kupi.bean;

import java.util.List;

/**
 * A page of the entries of a chain.
 */
public class ChainsBean {
    private List<ChainsInfo> list;

    public List<ChainsInfo> getList() {
        return list;
    }

    /**
     * One entry of a chain. chainId is the id the add call answers with; isLiked is "1" or "0".
     */
    public static class ChainsInfo {
        private String id;
        private String chainId;
        private UserInfo userInfo;
        private String content;
        private String createtime;
        /**
         * Kept apart from isLiked, so a local like toggle has to update both. For example, isLiked
         * goes from "0" to "1" and likecount from 4 to 5.
         */
        private int likecount;
        private String isLiked;
        private int type;

        public String getContent() {
            return content;
        }

        public int getType() {
            return type;
        }

        public String getChainId() {
            return chainId;
        }

        public String getId() {
            return id;
        }

        public String getIsLiked() {
            return isLiked;
        }

        public int getLikecount() {
            return likecount;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsLiked(String isLiked) {
            this.isLiked = isLiked;
        }

        public void setLikecount(int likecount) {
            this.likecount = likecount;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }
}
