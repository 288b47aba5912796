/*
 * Drives the comment input on the detail page of post "112", then runs the CommentPublishService
 * the page started and checks the result in two places. One is the page's own list, read from the
 * RecyclerView adapter; the other is the server's list, fetched with a separate API call. setUp
 * clears the service's static state, signs a user in and waits until the two seeded comments show,
 * so every count in the tests starts from 2. Each send must be followed by runStartedService,
 * because Robolectric only records a started service and runs nothing until the test builds it.
 */
package com.elnevan.kupi.service;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.CommentBean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.stubserver.StubServer;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.ParcelingContextImpl;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.ui.detail.slide.DetailSlideActivity;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static com.elnevan.kupi.testing.TestServer.call;
import static com.elnevan.kupi.ui.photo.PhotoActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Comments written on a post's detail page and sent in the background by CommentPublishService
 * (run the way the system runs a started service): they reach the server and head the post's
 * comment list; a send that fails shows the retry bar, whose retry sends the comment again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ParcelingContextImpl.class)
public class CommentPublishServiceTest {

    /**
     * Afterwards, lets calls still in flight return and closes every screen this test opened, so
     * the detail page and its player do not leak into the next test.
     */
    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    private DetailSlideActivity activity;

    /**
     * Order matters: the server and sign-in must be ready before the detail data is fetched and
     * the page is built on it.
     */
    @Before
    public void setUp() throws Exception {
        // Restarts the stub server with its seed data and clears any stored login.
        TestServer.start();
        // These three fields are static, so they keep their values between tests in the same JVM;
        // clearing them means each test starts with no publish running, none failed and no comment
        // held.
        CommentPublishService.publishing = false;
        CommentPublishService.publishFailed = false;
        CommentPublishService.publishingComment = null;
        // Stores a user and token the way the app does, so the page and the service act as a
        // signed-in user.
        TestServer.signIn("13800000002");
        // the text post "112", as the feed list hands it to the detail page
        FeedListBean feed = call(ServiceGenerator.getApiService().getDetailData("112", "2", "")).getData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailSlideActivity.class);
        // The detail page reads the post from "FEED_BEAN" and its entry point from "FORM_ID";
        // these are the same extras the feed list passes.
        intent.putExtra("FEED_BEAN", feed);
        intent.putExtra("FORM_ID", "TYPE_FEED_ITEM");
        // setup() takes the page through create, start and resume, which is when it asks the
        // server for the post's comments.
        activity = Robolectric.buildActivity(DetailSlideActivity.class, intent).setup().get();
        // Two is the seeded comment count, so after one send the list holds 3 and after a second
        // send it holds 4.
        TestServer.await(() -> shownComments().size() == 2);
    }

    @Test
    public void aTextCommentAndOneWithTwoPicturesReachTheServerAndHeadThePostsList() throws Exception {
        Dialog input = openInput();
        ((EditText) input.findViewById(R.id.et_input)).setText("晚霞真美");
        // Sending only starts the service; nothing reaches the server until runStartedService
        // builds it.
        input.findViewById(R.id.tv_send).performClick();
        runStartedService();
        TestServer.await(() -> shownComments().size() == 3);
        // The new comment must be at index 0 both on the page and in the server's list, not merely
        // somewhere in them.
        assertEquals("晚霞真美", shownComments().get(0).getContent());
        assertEquals("晚霞真美", postComments().get(0).getContent());

        // Both permissions are granted up front, so the picture button goes straight to the
        // picker, and the next line can read that started activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        openInput().findViewById(R.id.iv_picture).performClick();
        // This is the intent the page passed to startActivityForResult; receiveResult has to
        // answer that exact intent.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<LocalMedia> picked = new ArrayList<>();
        // The second value names a real JPEG that picture() writes into the cache, so the service
        // has actual bytes to upload.
        picked.add(new LocalMedia("/sdcard/DCIM/a.jpg", picture("a.jpg"), "image/jpeg"));
        picked.add(new LocalMedia("/sdcard/DCIM/b.jpg", picture("b.jpg"), "image/jpeg"));
        // Delivers the picked media under "picture.result", the way the picker returns it to the
        // page.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("picture.result", picked));
        // The send button belongs to the input dialog shown most recently, which is the one
        // holding the two pictures.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        runStartedService();

        TestServer.await(() -> shownComments().size() == 4);
        // Both pictures must arrive: one picture lost on the way would leave the count at 1.
        assertEquals(2, shownComments().get(0).getImages().size());
        assertEquals(2, postComments().get(0).getImages().size());
    }

    @Test
    public void aSendThatFailsShowsTheRetryBarWhoseRetrySendsItAgain() throws Exception {
        View retryBar = activity.findViewById(R.id.llCommentFail);
        Dialog input = openInput();
        ((EditText) input.findViewById(R.id.et_input)).setText("先占个楼");
        // With the server stopped before the send, the service's call fails and the page falls
        // back to its retry bar.
        StubServer.stop();
        input.findViewById(R.id.tv_send).performClick();
        runStartedService();
        TestServer.await(() -> retryBar.getVisibility() == View.VISIBLE);

        // the server is back (a fresh store, so the user signs in again)
        StubServer.start(activity.getString(R.string.BASE_URL));
        // The restarted server has an empty store, so the earlier login is unknown to it and the
        // user must sign in again.
        TestServer.signIn("13800000002");
        activity.findViewById(R.id.tvCommentAgain).performClick();
        // The bar hides as soon as the click happens, before the service has even run.
        assertEquals(View.GONE, retryBar.getVisibility());
        // The retry starts the service again; this run has to find that started intent, or
        // assertNotNull fails.
        runStartedService();
        TestServer.await(() -> shownComments().size() == 3);
        assertEquals("先占个楼", postComments().get(0).getContent());
        // After a successful resend the bar stays hidden.
        assertEquals(View.GONE, retryBar.getVisibility());
    }

    @Test
    public void aVideoThatIsGoneShowsTheRetryBarAndEndsThePublishing() {
        View retryBar = activity.findViewById(R.id.llCommentFail);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        openInput().findViewById(R.id.iv_picture).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<LocalMedia> picked = new ArrayList<>();
        // A video path with no file behind it and no second path, so the service has nothing it
        // can send.
        picked.add(new LocalMedia("/sdcard/DCIM/gone.mp4", null, "video/mp4"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("picture.result", picked));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        runStartedService();
        TestServer.await(() -> retryBar.getVisibility() == View.VISIBLE);

        // The failure path must also clear the static publishing flag; otherwise the page would
        // still count a publish as running.
        assertFalse(CommentPublishService.publishing);
    }

    private Dialog openInput() {
        // Tapping the comment row opens the input dialog, and the newest shown dialog is that
        // input.
        activity.findViewById(R.id.ll_comment_input).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the service the page started, as the system would. */
    private void runStartedService() {
        // getNextStartedService consumes the intent, so each recorded start runs only once. A null
        // result means the page started no service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        // startCommand(0, 1) passes no flags and start id 1, as the system does for a first start.
        Robolectric.buildService(CommentPublishService.class, started).create().startCommand(0, 1);
        idle(100);
    }

    @SuppressWarnings("unchecked")
    private List<CommentBean> shownComments() {
        RecyclerView list = activity.findViewById(R.id.rv_detail_list);
        // The adapter's data list is exactly what the page shows, newest comment first.
        return ((BaseQuickAdapter<CommentBean, ?>) list.getAdapter()).getData();
    }

    private static List<CommentBean> postComments() {
        // The server's own view of the post's comments, fetched through the app's API and not
        // through the page.
        return call(ServiceGenerator.getApiService().getCommentList("112", "0")).getData().getComments();
    }

    /** A picture the picker compressed, in the app's cache. */
    private static String picture(String name) throws Exception {
        // The file goes in the app's cache dir, the kind of place where the picker leaves
        // compressed copies.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (InputStream in = CommentPublishServiceTest.class.getResourceAsStream("/stubserver/media/photo.jpg")) {
            // REPLACE_EXISTING lets the same name be written again in a later test without an
            // error.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file.getAbsolutePath();
    }
}
