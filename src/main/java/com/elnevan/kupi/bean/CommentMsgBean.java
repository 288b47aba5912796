/*
 * Holds one page of the user's comments, with a total count and the counters for the personal
 * header. Each entry carries its like state, its counts as Strings and the whole feed it was
 * posted on. Only isLiked and likecount can be changed after parsing. Every class here is
 * Serializable, so the page and its nested objects can be serialized together. That succeeds only
 * if FeedListBean and its media types are Serializable as well.
 */
package com.elnevan.kupi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the user's comments; ohterData (sic) carries the header counters.
 */
public class CommentMsgBean implements Serializable {
    private List<DataBean> data;
    private int totalCount;
    private OtherData ohterData;

    public List<DataBean> getData() {
        return data;
    }

    public OtherData getOhterData() {
        return ohterData;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * One of the user's comments with the feed it is on. The *Inc fields count what is new since
     * the last visit.
     */
    public static class DataBean implements Serializable {
        private String id;
        private String objid;
        private String content;
        private String createtime;
        private long createtimestamp;
        private int isLiked;
        /**
         * setIsLiked and setLikecount together apply a like locally. Because the count is a
         * String, it is parsed and rewritten, for example from "3" to "4".
         */
        private String likecount;
        private String commentcount;
        /**
         * Also Strings. For example, likeCountInc "2" alongside likecount "10" means 2 of the 10
         * likes are new since the last visit.
         */
        private String likeCountInc;
        private String commentCountInc;
        private int isexcellent;
        private boolean newExc;
        private List<FeedListBean.ImageInfo> images;
        private List<FeedListBean.VideoInfo> videos;
        /**
         * Nested whole, so it is serialized along with the entry.
         */
        private FeedListBean feed;

        public String getCommentCountInc() {
            return commentCountInc;
        }

        public String getCommentcount() {
            return commentcount;
        }

        public String getContent() {
            return content;
        }

        public String getCreatetime() {
            return createtime;
        }

        public long getCreatetimestamp() {
            return createtimestamp;
        }

        public FeedListBean getFeed() {
            return feed;
        }

        public String getId() {
            return id;
        }

        public List<FeedListBean.ImageInfo> getImages() {
            return images;
        }

        public int getIsLiked() {
            return isLiked;
        }

        public int getIsexcellent() {
            return isexcellent;
        }

        public String getLikeCountInc() {
            return likeCountInc;
        }

        public String getLikecount() {
            return likecount;
        }

        public String getObjid() {
            return objid;
        }

        public List<FeedListBean.VideoInfo> getVideos() {
            return videos;
        }

        public boolean isNewExc() {
            return newExc;
        }

        public void setIsLiked(int isLiked) {
            this.isLiked = isLiked;
        }

        public void setLikecount(String likecount) {
            this.likecount = likecount;
        }
    }

    /**
     * Interaction counters of the personal header.
     */
    public static class OtherData implements Serializable {
        /**
         * All four counters are kept as the Strings sent, so they are parsed before any
         * arithmetic.
         */
        private String beLikedCount;
        private String excellentCommentCount;
        private String feedInteractCount;
        private String commentInteractCount;

        public String getBeLikedCount() {
            return beLikedCount;
        }

        public String getCommentInteractCount() {
            return commentInteractCount;
        }

        public String getExcellentCommentCount() {
            return excellentCommentCount;
        }

        public String getFeedInteractCount() {
            return feedInteractCount;
        }
    }
}
