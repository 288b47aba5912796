/*
 * Models one entry of a content feed: either a post with its counters, flags, author, media and
 * preview comments, or a slot wrapping an ad object. A list adapter asks getItemType for the row
 * layout, and that value comes only from category. The separate type field is what the Object
 * constructor uses to mark an ad entry. The nested CommentInfo, ImageInfo and VideoInfo hold
 * per-comment, per-image and per-video data, and VideoInfo rewrites its URL scheme when the app's
 * base URL points at a test host. Apart from those two methods, the members are plain accessors.
 */
package com.elnevan.kupi.bean;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.elnevan.kupi.R;
import com.elnevan.kupi.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * MultiItemEntity lets a multi-type adapter from the BaseRecyclerViewAdapterHelper library choose
 * a layout for each item through getItemType.
 */
public class FeedListBean implements MultiItemEntity , Serializable {

    /**
     * getItemType never returns the four negative constants. Within this class only TYPE_GDTAd is
     * ever assigned, and only through setType in the Object constructor, so these kinds can only
     * be read back through getType.
     */
    public static final int TYPE_TTAd = -3; //头条广告视图
    public static final int TYPE_GDTAd = -4; //广点通广告视图
    public static final int TYPE_SEARCH = -2; //搜索视图
    public static final int TYPE_RECORDS = -1; //历史记录视图
    /**
     * TYPE_NORMAL and TYPE_CHAINS are the only two values getItemType can produce.
     */
    public static final int TYPE_NORMAL = 1002; //普通视图
    public static final int TYPE_CHAINS = 1003; //接龙视图

    /**
     * Counts such as likecount, commentcount, sharecount, floorcount, unlikecount and the *Inc
     * fields are Strings, so any arithmetic on them needs parsing that copes with null or
     * non-numeric text.
     */
    private String shareCountInc;
    private String content;
    private String tag;
    private String ishot;
    private String id;
    private int verifystatus;
    private int source;
    private String abtype;
    private String floorindex;
    private int category;
    private String likeCountInc;
    private String uuid;
    private int isanonymous;
    private String likecount;
    private long createtimestamp;
    /**
     * ttFeedAd holds a ByteDance ad SDK feed ad. gdtFeedAd is typed Object, so readers must cast
     * it. Neither field is transient, so serializing an entry also serializes whatever ad object
     * it holds.
     */
    private TTFeedAd ttFeedAd;
    private Object gdtFeedAd;
    private int isLiked;
    private int isUnlike;
    private long liketimestamp;
    private int type;
    private UserInfo userInfo;
    private int userid;
    private String sourcefeedid;
    private int status;
    private String title;
    private String commentcount;
    private String commentCountInc;  //当前评论数
    private boolean canShare;   //是否可分享
    private String sharecount;
    private String sharePicture; //图片分享链接
    private List<ImageInfo> imglist;
    private List<VideoInfo> videos;
    private List<CommentInfo> comments;
    private String recommandType; //推荐类型
    private String floorcount;
    /**
     * An int rather than a boolean, read through isCollected() and written through
     * setCollected(int).
     */
    private int    isCollected;  //是否收藏
    private String highquality;

    //热门话题
    private TopicBean.TopicInfo topicInfo;
    private String unlikecount; //反对数量

    private long umEnterTime;    //统计埋点时间

    /**
     * Leaves every field at its default: type 0 and category 0. getItemType therefore returns
     * TYPE_NORMAL until category is set to 4.
     */
    public FeedListBean() {
    }

    /**
     * Stores the ByteDance feed ad but does not call setType, so type stays 0 unless the caller
     * sets TYPE_TTAd. Java picks this overload only when the argument's static type is TTFeedAd,
     * which includes a bare null literal. A TTFeedAd held in an Object variable goes to the Object
     * constructor and ends up in gdtFeedAd.
     */
    public FeedListBean(TTFeedAd ttFeedAd) {
        this.ttFeedAd = ttFeedAd;
    }

    /**
     * Stores any object as gdtFeedAd and sets type to TYPE_GDTAd (-4). category stays 0, so
     * getItemType still reports TYPE_NORMAL for this entry.
     */
    public FeedListBean(Object object) {
        this.gdtFeedAd = object;
        setType(TYPE_GDTAd);
    }

    public String getAbtype() {
        return abtype;
    }

    public int getCategory() {
        return category;
    }

    public String getCommentCountInc() {
        return commentCountInc;
    }

    public String getCommentcount() {
        return commentcount;
    }

    public List<CommentInfo> getComments() {
        return comments;
    }

    public String getContent() {
        return content;
    }

    public long getCreatetimestamp() {
        return createtimestamp;
    }

    public String getFloorcount() {
        return floorcount;
    }

    public String getFloorindex() {
        return floorindex;
    }

    public Object getGdtFeedAd() {
        return gdtFeedAd;
    }

    public String getHighquality() {
        return highquality;
    }

    public String getId() {
        return id;
    }

    public List<ImageInfo> getImglist() {
        return imglist;
    }

    public int getIsAnonymous() {
        return isanonymous;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public int getIsUnlike() {
        return isUnlike;
    }

    public String getIshot() {
        return ishot;
    }

    /**
     * Looks only at category: 4 maps to TYPE_CHAINS (1003), and every other value, including the 0
     * of ad entries and unset entries, maps to TYPE_NORMAL (1002). The type field plays no part
     * here.
     */
    @Override
    public int getItemType() {
        return category == 4 ? TYPE_CHAINS : TYPE_NORMAL;
    }

    public String getLikeCountInc() {
        return likeCountInc;
    }

    public String getLikecount() {
        return likecount;
    }

    public long getLiketimestamp() {
        return liketimestamp;
    }

    public String getRecommandType() {
        return recommandType;
    }

    public String getShareCountInc() {
        return shareCountInc;
    }

    public String getSharePicture() {
        return sharePicture;
    }

    public String getSharecount() {
        return sharecount;
    }

    public int getSource() {
        return source;
    }

    public String getSourcefeedid() {
        return sourcefeedid;
    }

    public int getStatus() {
        return status;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public TopicBean.TopicInfo getTopicInfo() {
        return topicInfo;
    }

    public TTFeedAd getTtFeedAd() {
        return ttFeedAd;
    }

    public int getType() {
        return type;
    }

    public long getUmEnterTime() {
        return umEnterTime;
    }

    public String getUnlikecount() {
        return unlikecount;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public int getUserid() {
        return userid;
    }

    public String getUuid() {
        return uuid;
    }

    public int getVerifystatus() {
        return verifystatus;
    }

    public List<VideoInfo> getVideos() {
        return videos;
    }

    public boolean isCanShare() {
        return canShare;
    }

    /**
     * Despite the is-prefix, this returns the stored int, not a boolean.
     */
    public int isCollected() {
        return isCollected;
    }

    public void setAbtype(String abtype) {
        this.abtype = abtype;
    }

    public void setCanShare(boolean canShare) {
        this.canShare = canShare;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCollected(int collected) {
        isCollected = collected;
    }

    public void setCommentCountInc(String commentCountInc) {
        this.commentCountInc = commentCountInc;
    }

    public void setCommentcount(String commentcount) {
        this.commentcount = commentcount;
    }

    public void setComments(List<CommentInfo> comments) {
        this.comments = comments;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatetimestamp(long createtimestamp) {
        this.createtimestamp = createtimestamp;
    }

    public void setFloorcount(String floorcount) {
        this.floorcount = floorcount;
    }

    public void setFloorindex(String floorindex) {
        this.floorindex = floorindex;
    }

    public void setGdtFeedAd(Object gdtFeedAd) {
        this.gdtFeedAd = gdtFeedAd;
    }

    public void setHighquality(String highquality) {
        this.highquality = highquality;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImglist(List<ImageInfo> imglist) {
        this.imglist = imglist;
    }

    public void setIsAnonymous(int isAnonymous) {
        this.isanonymous = isAnonymous;
    }

    public void setIsLiked(int liked) {
        isLiked = liked;
    }

    public void setIsUnlike(int unlike) {
        isUnlike = unlike;
    }

    public void setIshot(String ishot) {
        this.ishot = ishot;
    }

    public void setLikeCountInc(String likeCountInc) {
        this.likeCountInc = likeCountInc;
    }

    public void setLikecount(String likecount) {
        this.likecount = likecount;
    }

    public void setLiketimestamp(long liketimestamp) {
        this.liketimestamp = liketimestamp;
    }

    public void setRecommandType(String recommandType) {
        this.recommandType = recommandType;
    }

    public void setShareCountInc(String shareCountInc) {
        this.shareCountInc = shareCountInc;
    }

    public void setSharePicture(String sharePicture) {
        this.sharePicture = sharePicture;
    }

    public void setSharecount(String sharecount) {
        this.sharecount = sharecount;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setSourcefeedid(String sourcefeedid) {
        this.sourcefeedid = sourcefeedid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicInfo(TopicBean.TopicInfo topicInfo) {
        this.topicInfo = topicInfo;
    }

    public void setTtFeedAd(TTFeedAd ttFeedAd) {
        this.ttFeedAd = ttFeedAd;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUmEnterTime(long umEnterTime) {
        this.umEnterTime = umEnterTime;
    }

    public void setUnlikecount(String unlikecount) {
        this.unlikecount = unlikecount;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVerifystatus(int verifystatus) {
        this.verifystatus = verifystatus;
    }

    public void setVideos(List<VideoInfo> videos) {
        this.videos = videos;
    }


    /**
     * One comment shown inside a feed entry, with its author, like state, status and optional
     * images and videos. It reuses the sibling ImageInfo and VideoInfo types, so a comment's video
     * URL gets the same test-host rewrite as a post's.
     */
    public static class CommentInfo implements Serializable {

        private int objid;
        private int isLiked;
        private String content;
        /**
         * createtimestamp (a long) and createtime (a String) are independent fields; setting one
         * does not update the other.
         */
        private long createtimestamp;
        /**
         * id is a String, while objid and userid are ints that default to 0 when never set.
         */
        private String id;
        private int userid;
        private int verifystatus;
        private UserInfo userInfo;
        private int type;
        private int status;
        private String likecount;
        private int isexcellent;
        private List<ImageInfo> images;
        private List<VideoInfo> videos;
        private String createtime;

        public String getContent() {
            return content;
        }

        public String getCreatetime() {
            return createtime;
        }

        public long getCreatetimestamp() {
            return createtimestamp;
        }

        public String getId() {
            return id;
        }

        public List<ImageInfo> getImages() {
            return images;
        }

        public int getIsLiked() {
            return isLiked;
        }

        public int getIsexcellent() {
            return isexcellent;
        }

        public String getLikecount() {
            return likecount;
        }

        public int getObjid() {
            return objid;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public int getUserid() {
            return userid;
        }

        public int getVerifystatus() {
            return verifystatus;
        }

        public List<VideoInfo> getVideos() {
            return videos;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreatetime(String createTime) {
            this.createtime = createTime;
        }

        public void setCreatetimestamp(long createTimestamp) {
            this.createtimestamp = createTimestamp;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImages(List<ImageInfo> images) {
            this.images = images;
        }

        public void setIsLiked(int liked) {
            isLiked = liked;
        }

        public void setIsexcellent(int isexcellent) {
            this.isexcellent = isexcellent;
        }

        public void setLikecount(String likecount) {
            this.likecount = likecount;
        }

        public void setObjid(int objid) {
            this.objid = objid;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public void setVerifystatus(int verifystatus) {
            this.verifystatus = verifystatus;
        }

        public void setVideos(List<VideoInfo> videos) {
            this.videos = videos;
        }
    }

    /**
     * One image with its pixel size, display order, status and several link strings. thumbnail,
     * watermark, mp4url and url are stored separately, and none is derived from another.
     */
    public static class ImageInfo implements Serializable {

        private String thumbnail;
        private String watermark;
        private String mp4url;
        private int status;
        /**
         * width and height default to 0 when never set. An aspect ratio computed from them in int
         * arithmetic would throw on a zero divisor.
         */
        private int width;
        private int feedid;
        private String url;
        /**
         * order is only stored. Nothing here sorts imglist or images by it, so those lists keep
         * the order in which they were set.
         */
        private int order;
        private int id;
        private int height;

        public int getFeedid() {
            return feedid;
        }

        public int getHeight() {
            return height;
        }

        public int getId() {
            return id;
        }

        public String getMp4url() {
            return mp4url;
        }

        public int getOrder() {
            return order;
        }

        public int getStatus() {
            return status;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getUrl() {
            return url;
        }

        public String getWatermark() {
            return watermark;
        }

        public int getWidth() {
            return width;
        }

        public void setFeedid(int feedid) {
            this.feedid = feedid;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMp4url(String mp4url) {
            this.mp4url = mp4url;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWatermark(String watermark) {
            this.watermark = watermark;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    /**
     * One video with its pixel size, URL, duration and play count as text, a picture link in
     * firstpic, and a watermark link. Only the URL getter does anything beyond returning the
     * field.
     */
    public static class VideoInfo implements Serializable {

        private int width;
        private int height;
        private String videourl;
        private String time;
        private String id;
        private String playtimes;
        private String watermark;
        private int feedid;
        private String firstpic;

        public int getFeedid() {
            return feedid;
        }

        public String getFirstpic() {
            return firstpic;
        }

        public int getHeight() {
            return height;
        }

        public String getId() {
            return id;
        }

        public String getPlaytimes() {
            return playtimes;
        }

        public String getTime() {
            return time;
        }

        public String getVideourl() {
            if(StringUtils.getString(R.string.BASE_URL).startsWith("http://test") && videourl!=null && videourl.startsWith("https")){//测试环境下将https替换为http
                return videourl.replace("https","http");
            }else {
                return videourl;
            }
        }

        public String getWatermark() {
            return watermark;
        }

        public int getWidth() {
            return width;
        }

        public void setFeedid(int feedid) {
            this.feedid = feedid;
        }

        public void setFirstpic(String firstpic) {
            this.firstpic = firstpic;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPlaytimes(String playtimes) {
            this.playtimes = playtimes;
        }

        public void setTime(String time) {
            this.time = time;
        }

        /**
         * Stores the URL as given; the test-host rewrite happens only on read.
         */
        public void setVideourl(String videourl) {
            this.videourl = videourl;
        }

        public void setWatermark(String watermark) {
            this.watermark = watermark;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }
}
