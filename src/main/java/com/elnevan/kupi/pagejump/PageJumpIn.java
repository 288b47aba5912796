package com.elnevan.kupi.pagejump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.bean.WebParamsBean;
import com.elnevan.kupi.ui.base.CommonWebviewActivity;
import com.elnevan.kupi.ui.chains.detail.ChainsDetailActivity;
import com.elnevan.kupi.ui.chains.publish.PublishChainsActivity;
import com.elnevan.kupi.ui.comment.CommentDetailActivity;
import com.elnevan.kupi.ui.detail.slide.DetailSlideActivity;
import com.elnevan.kupi.ui.home.HomeNewActivity;
import com.elnevan.kupi.ui.home.fragment.topic.MoreTopicActivity;
import com.elnevan.kupi.ui.integral.getintegral.GetIntegralActivity;
import com.elnevan.kupi.ui.login.LoginSignUpActivity;
import com.elnevan.kupi.ui.login.guidefollow.GuideFollowUserActivity;
import com.elnevan.kupi.ui.login.invitecode.InviteCodeActivity;
import com.elnevan.kupi.ui.market.BeansMarketActivity;
import com.elnevan.kupi.ui.market.record.BeansRecordActivity;
import com.elnevan.kupi.ui.personal.center.PersonalCenterActivity;
import com.elnevan.kupi.ui.personal.center.followfans.FollowFansActivity;
import com.elnevan.kupi.ui.personal.modify.EditProfileActivity;
import com.elnevan.kupi.ui.photo.PhotoActivity;
import com.elnevan.kupi.ui.publish.PublishActivity;
import com.elnevan.kupi.ui.search.all.SearchAllActivity;
import com.elnevan.kupi.ui.search.topic.TopicSearchActivity;
import com.elnevan.kupi.ui.topicdetail.TopicDetailActivity;
import com.elnevan.kupi.video.playvideo.VideoCommentPageActivity;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * All navigation between screens: one method per destination, putting the extras that screen
 * reads. A context that is not an activity (a service) starts the screen in a new task.
 */
public class PageJumpIn {

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The home screen on its home tab; an open one comes back to the top (onNewIntent).
     */
    public static void jumpToHome(Context context) {
        Intent intent = new Intent(context, HomeNewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    /**
     * The app page a web page asks for (goAppView); home when it names none the app has.
     */
    public static void jumpToAppPage(Activity activity, WebParamsBean params) {
        String page = params.getPage() == null ? "" : params.getPage();
        if (page.equals("feed")) {
            jumpToFeedDetail(activity, params.getId());
        } else if (page.equals("topic") && params.getTopic() != null) {
            jumpToTopicDetail(activity, params.getTopic());
        } else if (page.equals("user")) {
            UserInfo user = new UserInfo();
            user.setId(params.getId());
            jumpToPersonalCenter(activity, user);
        } else if (page.equals("publish")) {
            jumpToPublish(activity);
        } else if (page.equals("beans")) {
            jumpToBeanDetail(activity, "0");
        } else {
            jumpToHome(activity);
        }
    }

    /**
     * formId "TYPE_FEED_ITEM" (the list's video goes on playing) or "TYPE_FEED_COMMENT" (opens at
     * the comments).
     */
    public static void jumpToFeedDetail(Context context, FeedListBean feed, String formId) {
        Intent intent = new Intent(context, DetailSlideActivity.class);
        intent.putExtra("FEED_BEAN", feed);
        intent.putExtra("FORM_ID", formId);
        start(context, intent);
    }

    /**
     * A feed known only by its id (banners, announcements, messages); the page loads it.
     */
    public static void jumpToFeedDetail(Context context, String feedId) {
        Intent intent = new Intent(context, DetailSlideActivity.class);
        intent.putExtra("FEED_ID", feedId);
        start(context, intent);
    }

    /**
     * A category 4 feed (a chain).
     */
    public static void jumpToCategoryFeed(Context context, FeedListBean feed) {
        Intent intent = new Intent(context, ChainsDetailActivity.class);
        intent.putExtra("FEED_BEAN", feed);
        start(context, intent);
    }

    /**
     * Starting a new chain.
     */
    public static void jumpToDZJLPublish(Context context) {
        start(context, new Intent(context, PublishChainsActivity.class));
    }

    public static void jumpToPersonalCenter(Context context, UserInfo userInfo) {
        Intent intent = new Intent(context, PersonalCenterActivity.class);
        intent.putExtra("USER_INFO", userInfo);
        start(context, intent);
    }

    public static void jumpToEditProfile(Context context) {
        start(context, new Intent(context, EditProfileActivity.class));
    }

    /**
     * formId "TYPE_FOLLOW" (whom the user follows) or "TYPE_FANS" (who follows the user).
     */
    public static void jumpToFollowList(Context context, String userId, String formId) {
        Intent intent = new Intent(context, FollowFansActivity.class);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("FORM_ID", formId);
        start(context, intent);
    }

    public static void jumpToTopicDetail(Context context, TopicBean.TopicInfo topicInfo) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("TOPIC_INFO", topicInfo);
        start(context, intent);
    }

    /**
     * The topics of one type, titled with it.
     */
    public static void jumpToSortTopic(Context context, String title) {
        Intent intent = new Intent(context, MoreTopicActivity.class);
        intent.putExtra("TOOLBAR_TITLE", title);
        start(context, intent);
    }

    /**
     * Picking a topic for a post (answered with the event TYPE_SELECT_TOPIC).
     */
    public static void jumpToSelectTopic(Context context) {
        start(context, new Intent(context, TopicSearchActivity.class));
    }

    public static void jumpToSearch(Context context) {
        start(context, new Intent(context, SearchAllActivity.class));
    }

    public static void jumpToLogin(Context context) {
        start(context, new Intent(context, LoginSignUpActivity.class));
    }

    /**
     * type "bindphone": the sign-in page binds a phone to the signed-in account.
     */
    public static void jumpToLogin(Context context, String type) {
        Intent intent = new Intent(context, LoginSignUpActivity.class);
        intent.putExtra("TYPE_BIND_PHONE", type);
        start(context, intent);
    }

    public static void jumpToInviteCode(Context context) {
        start(context, new Intent(context, InviteCodeActivity.class));
    }

    /**
     * Suggested users to follow, for new users.
     */
    public static void jumpToGuideFollowUser(Context context) {
        start(context, new Intent(context, GuideFollowUserActivity.class));
    }

    public static void jumpToPublish(Context context) {
        start(context, new Intent(context, PublishActivity.class));
    }

    /**
     * A post in the given topic.
     */
    public static void jumpToPublish(Context context, TopicBean.TopicInfo topicInfo) {
        Intent intent = new Intent(context, PublishActivity.class);
        intent.putExtra("TOPIC_INFO", topicInfo);
        start(context, intent);
    }

    /**
     * A post of the pictures or video already picked.
     */
    public static void jumpToPublish(Context context, List<LocalMedia> media) {
        Intent intent = new Intent(context, PublishActivity.class);
        intent.putExtra("PUBLISH_PIC_VIDEO", (Serializable) media);
        start(context, intent);
    }

    /**
     * The publish screen holding the post PublishService could not send.
     */
    public static void toPublishFailPage(Context context) {
        Intent intent = new Intent(context, PublishActivity.class);
        intent.putExtra("PUBLISH_FAIL", true);
        start(context, intent);
    }

    /**
     * A comment and its replies.
     */
    public static void toCommentDetail(Context context, String feedId, String commentId) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("FEED_ID", feedId);
        intent.putExtra("FEED_COMMENT_ID", commentId);
        start(context, intent);
    }

    /**
     * Full-screen pictures from position: a feed's (with the feed, for sharing) or a comment's;
     * or, with only userImage, one avatar.
     */
    public static void jumpToImagePreview(Context context, int position, ArrayList<FeedListBean.ImageInfo> images,
                                          FeedListBean feed, String userImage) {
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra("PICTURE_POSITION", position);
        intent.putExtra("IMAGE_PATH", images);
        intent.putExtra("IMAGE_BEAN", feed);
        intent.putExtra("USER_IMAGE", userImage);
        start(context, intent);
    }

    /**
     * A video full screen in portrait.
     */
    public static void toVerticalVideo(Context context, FeedListBean.VideoInfo video) {
        Intent intent = new Intent(context, VideoCommentPageActivity.class);
        intent.putExtra("VIDEO_ITEM_DATA", video);
        start(context, intent);
    }

    /**
     * The web page screen; an empty title shows the page's own title.
     */
    public static void jumpToWebView(Context context, String url, String title) {
        Intent intent = new Intent(context, CommonWebviewActivity.class);
        intent.putExtra("WEB_URL", url);
        intent.putExtra("WEB_TITLE", title);
        start(context, intent);
    }

    /**
     * The web page screen with what its share button shares.
     */
    public static void jumpToWebView(Context context, String url, String title, String isShare, String shareTitle,
                                     String shareDesc, String shareUrl, String shareSource) {
        Intent intent = new Intent(context, CommonWebviewActivity.class);
        intent.putExtra("WEB_URL", url);
        intent.putExtra("WEB_TITLE", title);
        intent.putExtra("WEB_SHARE_ISSHARE", isShare);
        intent.putExtra("WEB_SHARE_TITLE", shareTitle);
        intent.putExtra("WEB_SHARE_DESC", shareDesc);
        intent.putExtra("WEB_SHARE_URL", shareUrl);
        intent.putExtra("WEB_SHARE_SOURCE", shareSource);
        start(context, intent);
    }

    /**
     * The beans market, showing the balance given.
     */
    public static void jumpToBeanDetail(Context context, String beanCount) {
        Intent intent = new Intent(context, BeansMarketActivity.class);
        intent.putExtra("BEAN_COUNT", beanCount);
        start(context, intent);
    }

    public static void jumpToBeanRecord(Context context, String beanCount, String signInDays) {
        Intent intent = new Intent(context, BeansRecordActivity.class);
        intent.putExtra("BEAN_COUNT", beanCount);
        intent.putExtra("SIGN_IN_DAYS", signInDays);
        start(context, intent);
    }

    /**
     * Daily check-in and bean tasks.
     */
    public static void toSignIn(Context context) {
        start(context, new Intent(context, GetIntegralActivity.class));
    }

    /**
     * The system page of this app's settings (permissions).
     */
    public static void jumpToAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        start(context, intent);
    }
}
