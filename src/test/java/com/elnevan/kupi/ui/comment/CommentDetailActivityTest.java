/*
 * Robolectric tests for CommentDetailActivity, opened with FEED_ID "109" and a FEED_COMMENT_ID,
 * and for the replies it hands to CommentPublishService. Sending from the input dialog does not
 * post anything itself: the screen starts the service, runStartedService builds and starts that
 * service from the captured intent, and the tests then wait for the thread list to grow and check
 * the server's copy through thread(). CommentPublishService keeps its publishing state in static
 * fields, so setUp clears them before each test. The ParcelingContextImpl shadow applies to every
 * test in the class.
 */
package com.elnevan.kupi.ui.comment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.CommentBean;
import com.elnevan.kupi.bean.CommentDetailBean;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.service.CommentPublishService;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.ParcelingContextImpl;
import com.elnevan.kupi.testing.TestServer;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import static com.elnevan.kupi.testing.TestServer.call;
import static com.elnevan.kupi.ui.photo.PhotoActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The thread of a comment, opened the way the detail page opens it (PageJumpIn.toCommentDetail),
 * and replies written in it, sent by CommentPublishService the way the system runs a started
 * service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ParcelingContextImpl.class)
public class CommentDetailActivityTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    private CommentDetailActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // These statics outlive a test, so they are reset to keep one test's pending or failed
        // send from carrying into the next.
        CommentPublishService.publishing = false;
        CommentPublishService.publishFailed = false;
        CommentPublishService.publishingComment = null;
        TestServer.signIn("13800000003");
    }

    /**
     * Every test opens the screen this way; only the comment id changes, and "999" is used for a
     * comment the server does not have.
     */
    private void open(String commentId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class);
        intent.putExtra("FEED_ID", "109");
        intent.putExtra("FEED_COMMENT_ID", commentId);
        activity = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recyclerView);
    }

    private void openThread() {
        open("201");
        // Three rows are the comment and its two replies; the short idle follows before any row is
        // read by position.
        TestServer.await(() -> list.getAdapter().getItemCount() == 3);
        idle(100);
    }

    @Test
    public void showsTheCommentWithItsRepliesAndAReplyWrittenToOneOfThem() {
        openThread();
        assertEquals("拍得真好，这是哪里？", rowText(0));
        assertEquals("回复@小酷:下次带上我", rowText(1));
        assertEquals("谢谢，是在三亚拍的", rowText(2));

        // reply to 小酷's answer
        row(2).findViewById(R.id.tv_content).performClick();
        // getLatestDialog picks up the input dialog that the tap just opened.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input)).setText("我也想去");
        input.findViewById(R.id.tv_send).performClick();
        // The reply reaches the server only through this step, since the screen only starts the
        // service.
        runStartedService();

        TestServer.await(() -> list.getAdapter().getItemCount() == 4);
        idle(100);
        // The new reply shows at row 1, right under the comment, prefixed with the name of the
        // reply it answers.
        assertEquals("回复@小酷:我也想去", rowText(1));
        // getComments holds the replies without the parent comment, so index 0 is the reply just
        // sent; its depth is checked along with its text.
        CommentBean stored = thread().getComments().get(0);
        assertEquals("我也想去", stored.getContent());
        assertEquals(3, stored.getDepth());
    }

    @Test
    public void aReplyWithTwoPicturesFromThePickerReachesTheServer() throws Exception {
        openThread();
        // Both permissions are granted first so the picture button goes on to the picker instead
        // of asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        activity.findViewById(R.id.ll_comment_input).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_picture).performClick();
        // The picker never runs; its result is handed back directly against the same request
        // intent.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<LocalMedia> picked = new ArrayList<>();
        // Each entry points at a real file that picture() copies into the cache, so the send has
        // image bytes to upload.
        picked.add(new LocalMedia("/sdcard/DCIM/a.jpg", picture("a.jpg"), "image/jpeg"));
        picked.add(new LocalMedia("/sdcard/DCIM/b.jpg", picture("b.jpg"), "image/jpeg"));
        // "picture.result" is the extra that carries the picked list back to the screen.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("picture.result", picked));

        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        runStartedService();

        TestServer.await(() -> list.getAdapter().getItemCount() == 4);
        CommentBean stored = thread().getComments().get(0);
        assertEquals(2, stored.getImages().size());
        // The stored URL starts with the app's BASE_URL string, which shows the pictures were
        // uploaded and stored by the server.
        assertTrue(stored.getImages().get(0).getUrl().startsWith(activity.getString(R.string.BASE_URL)));
        idle(100);
        // rvImg is visible on the new reply's row, so the reply shows its pictures.
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.rvImg).getVisibility());
    }

    @Test
    public void anEmptyReplyIsNotSent() {
        openThread();
        activity.findViewById(R.id.ll_comment_input).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input)).setText("   ");
        input.findViewById(R.id.tv_send).performClick();

        // No service is started and the dialog stays open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(input.isShowing());
        // The +1 counts the parent comment, which getComments leaves out, so the thread still has
        // its three original rows.
        assertEquals(3, thread().getComments().size() + 1);
    }

    @Test
    public void aSecondReplyWaitsWhileTheFirstIsBeingSent() {
        openThread();
        activity.findViewById(R.id.ll_comment_input).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input)).setText("第一条");
        input.findViewById(R.id.tv_send).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The first send's service is started but not awaited, so the second tap comes while the
        // first reply is still being published.
        Robolectric.buildService(CommentPublishService.class, started).create().startCommand(0, 1);

        // The same dialog instance is used again, and its field is read again below.
        activity.findViewById(R.id.ll_comment_input).performClick();
        ((EditText) input.findViewById(R.id.et_input)).setText("第二条");
        input.findViewById(R.id.tv_send).performClick();
        assertEquals("评论正在发布中，稍后重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // The second text stays in the field so it can be sent later.
        assertEquals("第二条", ((EditText) input.findViewById(R.id.et_input)).getText().toString());

        // Only the first reply reaches the server.
        TestServer.await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("第一条", thread().getComments().get(0).getContent());
    }

    @Test
    public void aCommentThatIsGoneClosesThePage() {
        open("999");
        // For an unknown comment the screen finishes and shows the feed_delete toast.
        TestServer.await(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.feed_delete), ShadowToast.getTextOfLatestToast());
    }

    /** Runs the service the screen started, as the system would. */
    private void runStartedService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        // startCommand(0, 1) passes flags 0 and start id 1, as a first start of the service would.
        Robolectric.buildService(CommentPublishService.class, started).create().startCommand(0, 1);
    }

    private CommentDetailBean thread() {
        // Reads the thread of comment 201 on feed 109 from the server.
        return call(ServiceGenerator.getApiService().getCommentDetail("109", "201")).getData();
    }

    private View row(int position) {
        // The view holder is null for a position that is not laid out, so callers read only rows
        // already on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_content)).getText().toString();
    }

    /** A picture the picker compressed, in the app's cache. */
    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The same photo resource is copied under each name, and REPLACE_EXISTING lets a rerun
        // overwrite an earlier copy.
        try (InputStream in = CommentDetailActivityTest.class.getResourceAsStream("/stubserver/media/photo.jpg")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file.getAbsolutePath();
    }
}
