/*
 * Declares each server request as a Retrofit method. The annotation gives a relative path resolved
 * against the base url that ServiceGenerator sets, and each parameter becomes a query or form
 * field under its annotated name. ServiceGenerator builds the only implementation. Each returned
 * Call runs once, through execute or enqueue, and Gson parses its body into the declared type,
 * generic payload included. A raw Bean is used where no typed data is read.
 */
package com.elnevan.kupi.network;

import com.elnevan.kupi.bean.Announce;
import com.elnevan.kupi.bean.BRecordBean;
import com.elnevan.kupi.bean.BannerBean;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.ChainsBean;
import com.elnevan.kupi.bean.CommentDetailBean;
import com.elnevan.kupi.bean.CommentDetailList;
import com.elnevan.kupi.bean.CommentListBean;
import com.elnevan.kupi.bean.CommentMsgBean;
import com.elnevan.kupi.bean.ConsumeBean;
import com.elnevan.kupi.bean.ConsumeLogBean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.FollowUserList;
import com.elnevan.kupi.bean.GuideBean;
import com.elnevan.kupi.bean.GuideSettingConfig;
import com.elnevan.kupi.bean.HomeActivityBean;
import com.elnevan.kupi.bean.InitInfo;
import com.elnevan.kupi.bean.LotteryBean;
import com.elnevan.kupi.bean.PersonalMessageList;
import com.elnevan.kupi.bean.PublishBean;
import com.elnevan.kupi.bean.RongImTokenBean;
import com.elnevan.kupi.bean.RongStatusBean;
import com.elnevan.kupi.bean.SearchFeedBean;
import com.elnevan.kupi.bean.SendSMSBean;
import com.elnevan.kupi.bean.SigninBean;
import com.elnevan.kupi.bean.SortTopicBean;
import com.elnevan.kupi.bean.TaskStatusBean;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.bean.TopicDetailBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.bean.UserOtherBean;
import com.elnevan.kupi.bean.VersionBean;

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The server API. Reads are GET with query parameters, changes are form POSTs. Every answer is a
 * Bean whose code 1 means success. The signed-in user travels in the "token" header that
 * ServiceGenerator adds.
 */
public interface ApiService {

    // ---- app start ----

    @GET("app/init")
    Call<Bean<InitInfo>> init();

    /**
     * Takes no parameters, so the answer cannot vary by anything but the token header.
     */
    @GET("app/version")
    Call<Bean<VersionBean>> versionupgrade();

    /**
     * deviceId goes into the query string; if the caller passes null, Retrofit drops the parameter
     * instead of sending it empty.
     */
    @GET("app/guideSetting")
    Call<Bean<GuideSettingConfig>> checkGuideSetting(@Query("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("app/track")
    Call<Bean> uploadTrack(@FieldMap RequestHashMap params);

    // ---- feeds ----

    @GET("feed/home")
    Call<Bean<List<FeedListBean>>> getHomeData(@Query("userId") String userId, @Query("pageSize") String pageSize,
                                              @Query("channel") String channel, @Query("homeListType") String homeListType,
                                              @Query("lastFeedId") String lastFeedId);

    /**
     * feedId, userId and deviceId are separate queries, so a null userId is simply left out of the
     * url.
     */
    @GET("feed/detail")
    Call<Bean<FeedListBean>> getDetailData(@Query("feedId") String feedId, @Query("userId") String userId,
                                           @Query("deviceId") String deviceId);

    /**
     * The field order differs from cancelFeedPraise below, with deviceId before userId here. All
     * three are Strings, so swapped arguments still compile and reach the server under the wrong
     * names.
     */
    @FormUrlEncoded
    @POST("feed/praise")
    Call<Bean> praiseFeed(@Field("feedId") String feedId, @Field("deviceId") String deviceId,
                          @Field("userId") String userId);

    @FormUrlEncoded
    @POST("feed/praise/cancel")
    Call<Bean> cancelFeedPraise(@Field("feedId") String feedId, @Field("userId") String userId,
                                @Field("deviceId") String deviceId);

    /**
     * Collecting sends only feedId. The user is not named in the form; only the token header
     * carries it.
     */
    @FormUrlEncoded
    @POST("feed/collect")
    Call<Bean> collectFeed(@Field("feedId") String feedId);

    @FormUrlEncoded
    @POST("feed/collect/cancel")
    Call<Bean> cancelCollectionFeed(@Field("feedId") String feedId);

    /**
     * A raw Bean: the body is parsed, but its data is untyped, so callers can check only the
     * result code.
     */
    @FormUrlEncoded
    @POST("feed/share")
    Call<Bean> shareAdd(@Field("feedId") String feedId, @Field("userId") String userId,
                        @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("feed/play")
    Call<Bean> playVideo(@Field("feedId") String feedId, @Field("userId") String userId);

    @FormUrlEncoded
    @POST("feed/delete")
    Call<Bean> deleteFeed(@Field("feedId") String feedId);

    /**
     * type and content are free Strings chosen by the caller, and appVersion has no default here.
     */
    @FormUrlEncoded
    @POST("feed/report")
    Call<Bean> report(@Field("feedId") String feedId, @Field("userId") String userId,
                      @Field("appVersion") String appVersion, @Field("type") String type,
                      @Field("content") String content);

    /**
     * Paging values are Strings, so the caller converts them: page 2 is passed as "2".
     */
    @GET("user/feeds")
    Call<Bean<PublishBean>> getPublishAndPraise(@Query("userId") String userId, @Query("pageSize") String pageSize,
                                                @Query("page") String page, @Query("type") String type);

    // ---- comments ----

    @FormUrlEncoded
    @POST("comment/like")
    Call<Bean> likeComment(@Field("feedId") String feedId, @Field("commentId") String commentId);

    @FormUrlEncoded
    @POST("comment/like/cancel")
    Call<Bean> likeCancelComment(@Field("feedId") String feedId, @Field("commentId") String commentId);

    @FormUrlEncoded
    @POST("comment/delete")
    Call<Bean> deleteComment(@Field("feedId") String feedId, @Field("commentId") String commentId);

    /**
     * Uses the same page and pageSize String convention as getPublishAndPraise.
     */
    @GET("user/comments")
    Call<Bean<CommentMsgBean>> getPersonalCommment(@Query("userId") String userId, @Query("pageSize") String pageSize,
                                                   @Query("page") String page);

    // ---- chains ----

    @GET("chains/list")
    Call<Bean<ChainsBean>> chains(@Query("chainId") String chainId, @Query("page") String page);

    /**
     * The answer carries the inner ChainsBean.ChainsInfo, not the whole ChainsBean that chains
     * returns.
     */
    @FormUrlEncoded
    @POST("chains/add")
    Call<Bean<ChainsBean.ChainsInfo>> chainsAdd(@Field("chainId") String chainId, @Field("content") String content,
                                                @Field("title") String title);

    /**
     * chainsLike and chainsLikecancel send only chainId.
     */
    @FormUrlEncoded
    @POST("chains/like")
    Call<Bean> chainsLike(@Field("chainId") String chainId);

    @FormUrlEncoded
    @POST("chains/like/cancel")
    Call<Bean> chainsLikecancel(@Field("chainId") String chainId);

    /**
     * Unlike chainsAdd, this names the user in an explicit userId field and gets back a raw Bean.
     */
    @FormUrlEncoded
    @POST("chains/publish")
    Call<Bean> publishChains(@Field("userId") String userId, @Field("content") String content,
                             @Field("type") String type, @Field("title") String title);

    // ---- users ----

    @FormUrlEncoded
    @POST("user/follow")
    Call<Bean> attention(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("user/follow/cancel")
    Call<Bean> cancelAttention(@Field("userId") String userId);

    /**
     * ids is a single String field, not a list, so several ids must be joined into it before the
     * call.
     */
    @FormUrlEncoded
    @POST("user/follow/batch")
    Call<Bean> batchAdd(@Field("ids") String ids);

    /**
     * follower, following and the user search all answer with FollowUserList, so their answers
     * share one shape.
     */
    @GET("user/followers")
    Call<Bean<FollowUserList>> follower(@Query("userId") String userId, @Query("page") String page);

    @GET("user/following")
    Call<Bean<FollowUserList>> following(@Query("userId") String userId, @Query("page") String page);

    @GET("user/recommend")
    Call<Bean<GuideBean>> recommentUserList(@Query("originUserId") String originUserId, @Query("tag") String tag);

    @FormUrlEncoded
    @POST("user/inviteCode")
    Call<Bean> inputInviteCode(@Field("inviteCode") String inviteCode);

    // ---- search ----

    @GET("search/feeds")
    Call<Bean<SearchFeedBean>> getFeedSearch(@Query("keyword") String keyword, @Query("page") String page);

    @GET("search/users")
    Call<Bean<FollowUserList>> search(@Query("keyword") String keyword, @Query("page") String page);

    @GET("search/topics")
    Call<Bean<TopicBean>> getTopicSearch(@Query("keyword") String keyword, @Query("page") String page);

    // ---- topics ----

    @GET("topic/sorted")
    Call<Bean<SortTopicBean>> getTopicData();

    /**
     * Overloads getTopicData. The form with no argument above hits topic/sorted and returns
     * SortTopicBean; this one hits topic/list. The argument count alone picks the endpoint.
     */
    @GET("topic/list")
    Call<Bean<TopicBean>> getTopicData(@Query("page") String page);

    @GET("topic/more")
    Call<Bean<TopicBean>> getMoreTopic(@Query("title") String title);

    /**
     * Takes no user parameter, so only the token header tells whose followed topics are meant.
     */
    @GET("topic/followed")
    Call<Bean<TopicBean>> getCollectionTopic();

    /**
     * collectTopic and cancelCollection form the follow pair for topics, and both send only
     * topicId.
     */
    @FormUrlEncoded
    @POST("topic/follow")
    Call<Bean> collectTopic(@Field("topicId") String topicId);

    @FormUrlEncoded
    @POST("topic/follow/cancel")
    Call<Bean> cancelCollection(@Field("topicId") String topicId);

    /**
     * Takes no paging; the whole BannerBean comes back in one answer.
     */
    @GET("topic/banners")
    Call<Bean<BannerBean>> advertisementList();

    // ---- messages ----

    @GET("message/status")
    Call<Bean<PersonalMessageList>> messageList(@Query("userId") String userId,
                                                @Query("lastReadAnnounceDatetime") String lastReadAnnounceDatetime,
                                                @Query("lastReadAssistantMsgDatetime") String lastReadAssistantMsgDatetime,
                                                @Query("lastReadCommentMsgDatetime") String lastReadCommentMsgDatetime,
                                                @Query("lastReadLikeMsgDatetime") String lastReadLikeMsgDatetime,
                                                @Query("lastReadFollowMsgDatetime") String lastReadFollowMsgDatetime,
                                                @Query("deviceId") String deviceId);

    /**
     * The message lists page with page and pageSize Strings; clientParam and listId are passed
     * through as given.
     */
    @GET("message/announcements")
    Call<Bean<List<Announce>>> announcelist(@Query("userId") String userId, @Query("listId") String listId,
                                            @Query("page") String page, @Query("clientParam") String clientParam,
                                            @Query("pageSize") String pageSize);

    @GET("message/assistant")
    Call<Bean<List<Announce>>> assistantmsglist(@Query("userId") String userId, @Query("page") String page,
                                                @Query("clientParam") String clientParam,
                                                @Query("pageSize") String pageSize);

    @GET("message/users")
    Call<Bean<List<UserInfo>>> userlist(@Query("userId") String userId, @Query("page") String page,
                                        @Query("messageId") String messageId, @Query("clientParam") String clientParam,
                                        @Query("pageSize") String pageSize);

    /**
     * Takes no arguments; the token header alone identifies the caller.
     */
    @GET("im/token")
    Call<Bean<RongImTokenBean>> getRongtoken();

    @GET("im/status")
    Call<Bean<RongStatusBean>> getRongStatus(@Query("type") String type);

    // ---- beans ----

    @GET("bean/taskStatus")
    Call<Bean<TaskStatusBean>> taskStatus();

    /**
     * The answer data is a JSON array, parsed straight into List<ConsumeBean> because Retrofit
     * hands Gson the full generic type from this signature.
     */
    @GET("bean/consumeTasks")
    Call<Bean<List<ConsumeBean>>> getConsumeTaskList();

    /**
     * lottery and exchange take the same objId field, and both answer with a LotteryBean.
     */
    @FormUrlEncoded
    @POST("bean/lottery")
    Call<Bean<LotteryBean>> lottery(@Field("objId") String objId);

    @FormUrlEncoded
    @POST("bean/exchange")
    Call<Bean<LotteryBean>> exchange(@Field("objId") String objId);

    @GET("bean/records")
    Call<Bean<BRecordBean>> getBeanRecords(@Query("page") String page);

    /**
     * Pages with the same String page as getBeanRecords, but its data is a bare list instead of a
     * wrapper bean.
     */
    @GET("bean/consumeLogs")
    Call<Bean<List<ConsumeLogBean>>> getConsumeBeanList(@Query("page") String page);

    // ---- sign-in ----

    @FormUrlEncoded
    @POST("user/sendCode")
    Call<SendSMSBean> sendVerifyCode(@Field("phone") String phone);

    /**
     * The UserInfo in the answer has the getToken that ServiceGenerator reads once that user is
     * stored in Preferences.
     */
    @FormUrlEncoded
    @POST("user/login")
    Call<Bean<UserInfo>> login(@Field("phone") String phone, @Field("code") String code);

    /**
     * Uses the same phone and code fields as login, but the user is taken from the token header
     * and no UserInfo comes back.
     */
    @FormUrlEncoded
    @POST("user/bindPhone")
    Call<Bean> bindPhone(@Field("phone") String phone, @Field("code") String code);

    /**
     * Any of the five fields that is null is left out of the form body.
     */
    @FormUrlEncoded
    @POST("user/thirdLogin")
    Call<Bean<UserInfo>> loginByThirdParty(@Field("nickname") String nickname, @Field("avatar") String avatar,
                                           @Field("uid") String uid, @Field("unionId") String unionId,
                                           @Field("source") String source);

    // ---- publish ----

    @GET("topic/default")
    Call<Bean<TopicBean.TopicInfo>> getDefaultTopic();

    @Multipart
    @POST("upload/image")
    Call<Bean<String>> uploadImage(@Part MultipartBody.Part file);

    @Multipart
    @POST("upload/video")
    Call<Bean<String>> uploadVideo(@Part MultipartBody.Part file);

    /**
     * Images go as one imgs String and video as one videoUrl. isAnonymous is also a String.
     */
    @FormUrlEncoded
    @POST("feed/publish")
    Call<Bean> publishFeed(@Field("userId") String userId, @Field("content") String content,
                           @Field("imgs") String imgs, @Field("videoUrl") String videoUrl,
                           @Field("category") String category, @Field("topicId") String topicId,
                           @Field("isAnonymous") String isAnonymous);

    // ---- comment thread ----

    @GET("comment/detail")
    Call<Bean<CommentDetailBean>> getCommentDetail(@Query("feedId") String feedId, @Query("commentId") String commentId);

    @FormUrlEncoded
    @POST("comment/report")
    Call<Bean> reportComment(@Field("feedId") String feedId, @Field("commentId") String commentId);

    // ---- home ----

    @GET("app/homeActivity")
    Call<Bean<HomeActivityBean>> getHomeActivity();

    /**
     * The push registrationId is paired with an explicit userId instead of relying only on the
     * token.
     */
    @FormUrlEncoded
    @POST("app/pushToken")
    Call<Bean> uploadPushToken(@Field("registrationId") String registrationId, @Field("userId") String userId);

    /**
     * unlikeFeed and cancelUnlikeFeed send deviceId but no userId, unlike praiseFeed.
     */
    @FormUrlEncoded
    @POST("feed/unlike")
    Call<Bean> unlikeFeed(@Field("feedId") String feedId, @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("feed/unlike/cancel")
    Call<Bean> cancelUnlikeFeed(@Field("feedId") String feedId, @Field("deviceId") String deviceId);

    /**
     * Sends only feedId, and this interface declares no matching cancel call for it.
     */
    @FormUrlEncoded
    @POST("feed/uninterested")
    Call<Bean> uninterestFeed(@Field("feedId") String feedId);

    // ---- post detail ----

    @GET("comment/list")
    Call<Bean<CommentListBean>> getCommentList(@Query("feedId") String feedId, @Query("page") String page);

    /**
     * Hot comments parse into CommentDetailList, while the plain list above uses CommentListBean,
     * so the two answers have different shapes.
     */
    @GET("comment/hotList")
    Call<Bean<CommentDetailList>> getHotCommentList(@Query("feedId") String feedId, @Query("page") String page);

    /**
     * targetCommentDepth is an int, so it is always sent, 0 included, while any null String field
     * is dropped from the form.
     */
    @FormUrlEncoded
    @POST("comment/add")
    Call<Bean> addComment(@Field("target") String target, @Field("userId") String userId, @Field("content") String content,
                          @Field("imgs") String imgs, @Field("videoUrl") String videoUrl, @Field("feedId") String feedId,
                          @Field("commentId") String commentId, @Field("targetCommentDepth") int targetCommentDepth,
                          @Field("rootCommentId") String rootCommentId);

    // ---- topic page ----

    @GET("topic/detail")
    Call<Bean<TopicDetailBean>> getTopicDetail(@Query("topicId") String topicId, @Query("page") String page,
                                               @Query("type") String type, @Query("feedId") String feedId);

    // ---- profiles ----

    @GET("user/info")
    Call<Bean<UserInfo>> getUserInfo(@Query("userId") String userId);

    /**
     * Fills UserOtherBean, with the counts as Strings and the two follow flags as ints.
     */
    @GET("user/counts")
    Call<Bean<UserOtherBean>> getUserCounts(@Query("userId") String userId);

    /**
     * Sends both the reported userId and reporterId as fields, in addition to the token header.
     */
    @FormUrlEncoded
    @POST("user/report")
    Call<Bean> reportUser(@Field("userId") String userId, @Field("reporterId") String reporterId,
                          @Field("content") String content);

    /**
     * Each profile field is sent on its own, and a null one is left out of the form. The answer is
     * the resulting UserInfo.
     */
    @FormUrlEncoded
    @POST("user/modify")
    Call<Bean<UserInfo>> modifyUserInfo(@Field("userId") String userId,
                                        @Field("nickname") String nickname, @Field("introduce") String introduce,
                                        @Field("sex") String sex, @Field("birthday") String birthday,
                                        @Field("province") String province, @Field("city") String city,
                                        @Field("avatar") String avatar);

    // ---- check-in ----

    @POST("bean/signin")
    Call<Bean<SigninBean>> signIn();
}
