/*
 * Robolectric test for CommentDetailFragment, shown as a child fragment of a DetailSlideActivity
 * page. It loads feed 109 from TestServer and opens the slide activity with it as FEED_BEAN. It
 * then finds comment 201 in the post's comment list, taps its reply total, locates the sheet
 * through sheet(), and sends a reply through CommentPublishService, which it runs by hand. rows,
 * headers and indexOf read the BaseQuickAdapter's data, so a data index can be turned into an
 * adapter position.
 */
package com.elnevan.kupi.ui.comment;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.CommentBean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.service.CommentPublishService;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.ParcelingContextImpl;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.ui.detail.slide.DetailSlideActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.elnevan.kupi.testing.TestServer.call;
import static com.elnevan.kupi.ui.photo.PhotoActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The thread as a bottom sheet over the post's detail page, opened from a comment's reply count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ParcelingContextImpl.class)
public class CommentDetailFragmentTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    @Test
    public void opensFromTheCommentsReplyCountWithItsRepliesAndTakesAReply() throws Exception {
        TestServer.start();
        // The static service state is cleared so that an earlier test's send cannot block this
        // one.
        CommentPublishService.publishing = false;
        CommentPublishService.publishFailed = false;
        TestServer.signIn("13800000005");
        FeedListBean feed = call(ServiceGenerator.getApiService().getDetailData("109", "5", "")).getData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailSlideActivity.class);
        intent.putExtra("FEED_BEAN", feed);
        intent.putExtra("FORM_ID", "TYPE_FEED_ITEM");
        DetailSlideActivity activity = Robolectric.buildActivity(DetailSlideActivity.class, intent).setup().get();
        RecyclerView postList = activity.findViewById(R.id.rv_detail_list);
        // The comment data must arrive before rows are searched by id.
        TestServer.await(() -> postList.getAdapter().getItemCount() > 2);
        idle(100);

        // comment 201, "共2条回复"
        int position = indexOf(rows(postList), 201);
        // the post's topic line sits above the comments, so the row is scrolled to first
        postList.scrollToPosition(position + headers(postList));
        idle(100);
        // Data index plus header count gives the adapter position; a comment at data index 0 under
        // one header sits at adapter position 1.
        postList.findViewHolderForAdapterPosition(position + headers(postList)).itemView
                .findViewById(R.id.tv_total).performClick();
        idle(100);
        // sheet() searches the child fragments of each page fragment, because the sheet is hosted
        // there and not by the activity itself.
        CommentDetailFragment sheet = sheet(activity);
        RecyclerView thread = sheet.getView().findViewById(R.id.recyclerView);
        // Three rows: comment 201 first, then its two replies.
        TestServer.await(() -> thread.getAdapter().getItemCount() == 3);
        assertEquals(201, rows(thread).get(0).getId());

        sheet.getView().findViewById(R.id.ll_comment_input).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input)).setText("下次一起");
        input.findViewById(R.id.tv_send).performClick();
        // The reply goes out only once the started service is run below.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(CommentPublishService.class, started).create().startCommand(0, 1);

        TestServer.await(() -> thread.getAdapter().getItemCount() == 4);
        // The new reply is second, right after the comment at index 0.
        assertEquals("下次一起", rows(thread).get(1).getContent());
    }

    /**
     * Throws AssertionError instead of returning null, so a missing sheet fails the test with a
     * clear message.
     */
    private static CommentDetailFragment sheet(DetailSlideActivity activity) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                if (child instanceof CommentDetailFragment) {
                    return (CommentDetailFragment) child;
                }
            }
        }
        throw new AssertionError("no comment sheet");
    }

    @SuppressWarnings("unchecked")
    private static List<CommentBean> rows(RecyclerView list) {
        // The unchecked cast assumes the adapter holds CommentBean items; any other item type
        // fails later, when the rows are used.
        return ((BaseQuickAdapter<CommentBean, ?>) list.getAdapter()).getData();
    }

    private static int headers(RecyclerView list) {
        // Header rows, such as the post's topic line, push adapter positions past data indexes by
        // this count.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getHeaderLayoutCount();
    }

    /**
     * Linear search over data indexes by comment id; a missing id fails the test.
     */
    private static int indexOf(List<CommentBean> comments, int id) {
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getId() == id) {
                return i;
            }
        }
        throw new AssertionError("no comment " + id);
    }
}
