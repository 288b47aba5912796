/*
 * Robolectric tests of PageJumpIn. They start each screen from an Activity and compare the started
 * Intent's target class, flags and exact extras with a table. They also start screens from the
 * Application and check the home flags and the app-settings Intent. A CloseScreens rule wraps each
 * test.
 */
package com.elnevan.kupi.pagejump;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.testing.CloseScreens;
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Navigation: each PageJumpIn method starts its screen with just the extras that screen reads.
 */
@RunWith(RobolectricTestRunner.class)
public class PageJumpInTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    @Test
    public void eachJumpStartsItsScreenWithTheExtrasItReads() {
        FeedListBean feed = new FeedListBean();
        UserInfo user = new UserInfo();
        TopicBean.TopicInfo topic = new TopicBean.TopicInfo();
        FeedListBean.VideoInfo video = new FeedListBean.VideoInfo();
        // Mutable lists are built so that each list passed to PageJumpIn is the same object the
        // extras are later compared with.
        ArrayList<FeedListBean.ImageInfo> images = new ArrayList<>(Arrays.asList(new FeedListBean.ImageInfo()));
        List<LocalMedia> media = new ArrayList<>(Arrays.asList(new LocalMedia("/sdcard/DCIM/a.jpg", null, "image/jpeg")));
        String page = "invite.html";

        // Each row is {call, target activity class, alternating key and value extras}, built by
        // jump(). A row with no extras expects the Intent to carry none.
        Object[][] jumps = {
                jump(c -> PageJumpIn.jumpToFeedDetail(c, feed, "TYPE_FEED_COMMENT"), DetailSlideActivity.class,
                        "FEED_BEAN", feed, "FORM_ID", "TYPE_FEED_COMMENT"),
                jump(c -> PageJumpIn.jumpToFeedDetail(c, "112"), DetailSlideActivity.class, "FEED_ID", "112"),
                jump(c -> PageJumpIn.jumpToCategoryFeed(c, feed), ChainsDetailActivity.class, "FEED_BEAN", feed),
                jump(PageJumpIn::jumpToDZJLPublish, PublishChainsActivity.class),
                jump(c -> PageJumpIn.jumpToPersonalCenter(c, user), PersonalCenterActivity.class, "USER_INFO", user),
                jump(PageJumpIn::jumpToEditProfile, EditProfileActivity.class),
                jump(c -> PageJumpIn.jumpToFollowList(c, "5", "TYPE_FANS"), FollowFansActivity.class,
                        "USER_ID", "5", "FORM_ID", "TYPE_FANS"),
                jump(c -> PageJumpIn.jumpToTopicDetail(c, topic), TopicDetailActivity.class, "TOPIC_INFO", topic),
                jump(c -> PageJumpIn.jumpToSortTopic(c, "美食"), MoreTopicActivity.class, "TOOLBAR_TITLE", "美食"),
                jump(PageJumpIn::jumpToSelectTopic, TopicSearchActivity.class),
                jump(PageJumpIn::jumpToSearch, SearchAllActivity.class),
                jump(c -> PageJumpIn.jumpToLogin(c), LoginSignUpActivity.class),
                jump(c -> PageJumpIn.jumpToLogin(c, "bindphone"), LoginSignUpActivity.class, "TYPE_BIND_PHONE", "bindphone"),
                jump(PageJumpIn::jumpToInviteCode, InviteCodeActivity.class),
                jump(PageJumpIn::jumpToGuideFollowUser, GuideFollowUserActivity.class),
                jump(c -> PageJumpIn.jumpToPublish(c), PublishActivity.class),
                jump(c -> PageJumpIn.jumpToPublish(c, topic), PublishActivity.class, "TOPIC_INFO", topic),
                jump(c -> PageJumpIn.jumpToPublish(c, media), PublishActivity.class, "PUBLISH_PIC_VIDEO", media),
                jump(c -> PageJumpIn.toCommentDetail(c, "112", "206"), CommentDetailActivity.class,
                        "FEED_ID", "112", "FEED_COMMENT_ID", "206"),
                jump(c -> PageJumpIn.jumpToImagePreview(c, 2, images, feed, null), PhotoActivity.class,
                        "PICTURE_POSITION", 2, "IMAGE_PATH", images, "IMAGE_BEAN", feed, "USER_IMAGE", null),
                jump(c -> PageJumpIn.toVerticalVideo(c, video), VideoCommentPageActivity.class, "VIDEO_ITEM_DATA", video),
                jump(c -> PageJumpIn.jumpToWebView(c, page, ""), CommonWebviewActivity.class,
                        "WEB_URL", page, "WEB_TITLE", ""),
                jump(c -> PageJumpIn.jumpToWebView(c, page, "活动", "1", "标题", "描述", page + "?s", "banner"),
                        CommonWebviewActivity.class, "WEB_URL", page, "WEB_TITLE", "活动", "WEB_SHARE_ISSHARE", "1",
                        "WEB_SHARE_TITLE", "标题", "WEB_SHARE_DESC", "描述", "WEB_SHARE_URL", page + "?s",
                        "WEB_SHARE_SOURCE", "banner"),
                jump(c -> PageJumpIn.jumpToBeanDetail(c, "30"), BeansMarketActivity.class, "BEAN_COUNT", "30"),
                jump(c -> PageJumpIn.jumpToBeanRecord(c, "30", "4"), BeansRecordActivity.class,
                        "BEAN_COUNT", "30", "SIGN_IN_DAYS", "4"),
                jump(PageJumpIn::toSignIn, GetIntegralActivity.class),
        };

        // One Activity starts every jump, and getNextStartedActivity consumes each Intent, so
        // every row reads its own Intent.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        for (Object[] jump : jumps) {
            @SuppressWarnings("unchecked")
            Consumer<Context> call = (Consumer<Context>) jump[0];
            call.accept(from);
            Intent started = shadowOf(from).getNextStartedActivity();
            String screen = ((Class<?>) jump[1]).getName();
            assertEquals(screen, started.getComponent().getClassName());
            // Starting from an Activity must not add FLAG_ACTIVITY_NEW_TASK. The screen name is
            // the failure message so the failing row can be found.
            assertEquals(screen, 0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
            Object[] extras = (Object[]) jump[2];
            Set<String> keys = new HashSet<>();
            // Extras are read in pairs, key at i and value at i + 1, which is why the loop steps
            // by two.
            for (int i = 0; i < extras.length; i += 2) {
                keys.add((String) extras[i]);
                assertEquals(screen + " " + extras[i], extras[i + 1], started.getExtras().get((String) extras[i]));
            }
            // Comparing key sets makes any extra the table does not list fail the test. A null
            // Bundle counts as an empty set.
            assertEquals(screen, keys, started.getExtras() == null ? Collections.emptySet() : started.getExtras().keySet());
        }
    }

    @Test
    public void fromAServiceTheScreenOpensInANewTaskAndHomeComesBackToTheTop() {
        Application app = RuntimeEnvironment.getApplication();

        // Called on the Application rather than an Activity, so the Intent must bring its own
        // new-task flag.
        PageJumpIn.jumpToHome(app);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeNewActivity.class.getName(), home.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Masking checks only that the three flags are set, and other flags may be added.
        assertEquals(flags, home.getFlags() & flags);

        PageJumpIn.jumpToAppSettings(app);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings Intent targets this app's own details page through a "package:" URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    /**
     * The varargs extras are stored as one array in slot 2 so that every row has the same
     * three-slot shape.
     */
    private static Object[] jump(Consumer<Context> call, Class<? extends Activity> screen, Object... extras) {
        return new Object[]{call, screen, extras};
    }
}
