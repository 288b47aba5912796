/*
 * Tests publishing end to end. open() builds PublishActivity and waits for its default topic;
 * publish() taps publish, checks that the screen started PublishService, runs that service by
 * hand, and polls the home feed until its newest id changes. setUp signs in one seeded user, so
 * new posts belong to that user. Other tests cover the 300-character limit, refusing an empty
 * post, picking pictures through PictureSelectorActivity with its result passed back by hand, a
 * send that fails while the server is stopped, and a topic chosen on TopicSearchActivity.
 */
package com.elnevan.kupi.ui.publish;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.PublishFeedBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.network.ApiService;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.service.PublishService;
import com.elnevan.kupi.stubserver.StubServer;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.ui.search.topic.TopicSearchActivity;
import com.elnevan.kupi.utils.Preferences;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import static com.elnevan.kupi.testing.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing through the publish screen and PublishService: the post reaches the stand-in server
 * and heads its feed; the screen refuses what the code refuses; a topic picked on the topic
 * screen comes back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    private ApiService api;
    /**
     * The signed-in user; the failed-send test signs in again after restarting the server and
     * replaces it.
     */
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        api = ServiceGenerator.getApiService();
        me = TestServer.signIn("13800000005");
    }

    /** The publish screen as the home "+" opens it, once its default topic has come. */
    private PublishActivity open() {
        PublishActivity activity = Robolectric.buildActivity(PublishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class)).setup().get();
        TextView topic = activity.findViewById(R.id.tvTopic);
        // The default topic arrives asynchronously; an empty tvTopic means it has not come yet.
        TestServer.await(() -> topic.getText().length() > 0);
        return activity;
    }

    /** Taps "publish" and runs the service the screen starts, until the server has a new post. */
    private FeedListBean publish(PublishActivity activity) {
        // The newest id before publishing is what later tells a new post apart.
        String top = newestFeedId();
        activity.findViewById(R.id.tv_publish).performClick();
        Intent service = shadowOf(activity).getNextStartedService();
        // The screen does not send the post itself; it starts PublishService.
        assertEquals(PublishService.class.getName(), service.getComponent().getClassName());
        // Robolectric records a started service without running it, so the test builds it and
        // delivers startCommand with flags 0 and start id 1.
        Robolectric.buildService(PublishService.class, service).create().startCommand(0, 1);
        TestServer.await(() -> !newestFeedId().equals(top));
        // Once the newest id has changed, the first item of the home feed is the new post.
        return call(api.getHomeData(me.getId(), "20", "", "0", "0")).getData().get(0);
    }

    private String newestFeedId() {
        return call(api.getHomeData(me.getId(), "1", "", "0", "0")).getData().get(0).getId();
    }

    @Test
    public void textPostReachesTheServerAndHeadsTheFeed() {
        PublishActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_content)).setText("今天的云像一只猫");

        FeedListBean feed = publish(activity);

        assertTrue(activity.isFinishing());
        assertEquals("今天的云像一只猫", feed.getContent());
        // 0 is the category of a text-only post, compared with 2 for the picture post below.
        assertEquals(0, feed.getCategory());
        assertEquals(me.getId(), feed.getUserInfo().getId());
        // The post carries the default topic that open() waited for.
        assertEquals("萌宠日常", feed.getTopicInfo().getName());
        // The pending list stored under publish_feed_list_cache empties once the send succeeds;
        // the success toast is checked only after that.
        TestServer.await(() -> Preferences.getObject("publish_feed_list_cache", PublishFeedBean.class).getList().isEmpty());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postWithTwoPicturesFromThePickerReachesTheServer() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Two pictures of different sizes, 64x48 and 40x30, so their widths can identify them
        // whatever order they come back in.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "a.png"));
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "b.png"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PublishActivity activity = open();

        activity.findViewById(R.id.ivCommentPicture).performClick();
        // The picker is started for a result; the test builds it from the captured intent.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick.intent).setup().get();
        // find takes the first ListView in the picker's view tree, whose two entries are the two
        // pictures written above.
        ListView list = find(picker.getWindow().getDecorView(), ListView.class);
        assertEquals(2, list.getAdapter().getCount());
        // performItemClick(null view, position, id) selects each picture by position.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        // The first Button in the picker's view tree is clicked to confirm the choice.
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        // receiveResult hands the picker's result intent back to the publish screen as the result
        // for the captured request.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // two pictures and the add cell
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        FeedListBean feed = publish(activity);

        assertEquals(2, feed.getCategory());
        List<FeedListBean.ImageInfo> images = feed.getImglist();
        assertEquals(2, images.size());
        // 64 + 40 = 104 holds whichever picture comes first, so both widths are checked without
        // depending on order.
        assertEquals(64 + 40, images.get(0).getWidth() + images.get(1).getWidth());
        // An upload URL shows the pictures were sent to the server, not kept as local paths.
        assertTrue(images.get(0).getUrl().contains("/media/upload/"));
    }

    @Test
    public void aPostThatFailsToSendComesBackOnThePublishScreenAndSendsFromThere() throws Exception {
        PublishActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_content)).setText("断网时写的一条");
        ((Switch) activity.findViewById(R.id.anonymous_switch)).setChecked(true);
        activity.findViewById(R.id.tv_publish).performClick();
        Intent service = shadowOf(activity).getNextStartedService();
        // With the server stopped before the service runs, the send fails.
        StubServer.stop();
        Robolectric.buildService(PublishService.class, service).create().startCommand(0, 1);
        // A one-element array lets the lambda keep the intent it finds.
        Intent[] reopened = new Intent[1];
        // The failed send starts an activity from the application, and that intent reopens the
        // publish screen.
        TestServer.await(() -> (reopened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);

        // the server is back (a fresh store, so the user signs in again)
        TestServer.start();
        me = TestServer.signIn("13800000005");
        // The reopened screen gets back the text, the topic and the anonymous setting from the
        // failed post.
        PublishActivity again = Robolectric.buildActivity(PublishActivity.class, reopened[0]).setup().get();
        assertEquals("断网时写的一条", ((EditText) again.findViewById(R.id.et_content)).getText().toString());
        assertEquals("萌宠日常", ((TextView) again.findViewById(R.id.tvTopic)).getText().toString());
        assertTrue(((Switch) again.findViewById(R.id.anonymous_switch)).isChecked());

        FeedListBean feed = publish(again);
        assertEquals("断网时写的一条", feed.getContent());
        // The anonymous switch reaches the server as isAnonymous 1.
        assertEquals(1, feed.getIsAnonymous());
    }

    @Test
    public void textPastThreeHundredCharactersIsCutBack() {
        PublishActivity activity = open();
        EditText content = activity.findViewById(R.id.et_content);
        StringBuilder text = new StringBuilder();
        // 300 characters exactly fill the limit.
        for (int i = 0; i < 300; i++) {
            text.append('字');
        }
        content.setText(text);
        // The cursor goes to the end so the next character is added past the limit.
        content.setSelection(300);

        // The 301st character is cut back, leaving 300, 0 left to type, and a toast.
        content.getText().append("多");

        assertEquals(300, content.getText().length());
        // tv_num shows the characters left: 300 - 300 = 0.
        assertEquals("0", ((TextView) activity.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("只能输入300个字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPasteIsCutToThreeHundredWithOneToast() {
        PublishActivity activity = open();
        EditText content = activity.findViewById(R.id.et_content);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 5000; i++) {
            text.append('字');
        }

        // A single 5000-character append is cut to 300 and must raise one toast, not one for each
        // character over the limit.
        content.getText().append(text);

        assertEquals(300, content.getText().length());
        assertEquals("0", ((TextView) activity.findViewById(R.id.tv_num)).getText().toString());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void emptyPostIsRefused() {
        PublishActivity activity = open();

        // With no text and no pictures, the post is refused: a toast, no service started, and the
        // screen stays open.
        activity.findViewById(R.id.tv_publish).performClick();

        assertEquals("请添加内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void topicFoundByTextComesBackToThePublishScreen() {
        PublishActivity activity = open();

        // rlTopic starts TopicSearchActivity; the test builds it from the captured intent.
        activity.findViewById(R.id.rlTopic).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        TopicSearchActivity search = Robolectric.buildActivity(TopicSearchActivity.class, next).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText("冷笑");
        RecyclerView results = search.findViewById(R.id.recyclerView);
        // The test waits for one result in the adapter and one laid-out child, so getChildAt(0)
        // exists before the click.
        TestServer.await(() -> results.getAdapter().getItemCount() == 1 && results.getChildCount() == 1);
        // The publish screen shows the chosen topic although the test passes no activity result
        // back.
        results.getChildAt(0).performClick();

        assertTrue(search.isFinishing());
        assertEquals("冷笑话", ((TextView) activity.findViewById(R.id.tvTopic)).getText().toString());
    }

    /**
     * A pre-order depth-first search that returns the first view of the given type, starting with
     * view itself, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
