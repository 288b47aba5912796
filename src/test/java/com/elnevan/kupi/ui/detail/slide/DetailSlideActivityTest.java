/*
 * Robolectric tests for DetailSlideActivity run against TestServer. openFromList fetches a post's
 * feed bean and opens the page with it and FORM_ID "TYPE_FEED_ITEM"; commentList then waits for
 * the first comment page to show. The tests compare the adapter's data with api.getCommentList
 * page by page and check a comment like both on screen and on the server. They also check a video
 * post's topic line and open an unknown FEED_ID to see the page close.
 */
package com.elnevan.kupi.ui.detail.slide;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.CommentAdapter;
import com.elnevan.kupi.bean.CommentBean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.network.ApiService;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.utils.Preferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.elnevan.kupi.testing.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sliding post detail against the stand-in server: a post opened from a list shows its text
 * and its comments page by page in the server's order; a like on a comment is stored; a post
 * the server does not have closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailSlideActivityTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    private ApiService api;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        api = ServiceGenerator.getApiService();
    }

    /** The detail as a feed row opens it (PageJumpIn.jumpToFeedDetail with the row's post). */
    private DetailSlideActivity openFromList(String feedId) {
        // The bean is fetched with the current preference user id and device id.
        FeedListBean feed = call(api.getDetailData(feedId, Preferences.getUserId(), GlobalParams.deviceId)).getData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailSlideActivity.class);
        intent.putExtra("FEED_BEAN", feed);
        intent.putExtra("FORM_ID", "TYPE_FEED_ITEM");
        return Robolectric.buildActivity(DetailSlideActivity.class, intent).setup().get();
    }

    /** The page's comment list, once its first page has come and is laid out. */
    private RecyclerView commentList(DetailSlideActivity activity) {
        // The list view may not exist right after setup, so its presence is awaited first.
        TestServer.await(() -> activity.findViewById(R.id.rv_detail_list) != null);
        RecyclerView list = activity.findViewById(R.id.rv_detail_list);
        // More than one child is required because child 0 is the header, so a comment row must
        // also be laid out.
        TestServer.await(() -> ((CommentAdapter) list.getAdapter()).getData().size() > 0 && list.getChildCount() > 1);
        return list;
    }

    /**
     * Reads the ids of one server comment page; page numbers are strings starting at "0".
     */
    private List<Integer> serverCommentIds(String feedId, String page) {
        List<Integer> ids = new ArrayList<>();
        for (CommentBean comment : call(api.getCommentList(feedId, page)).getData().getComments()) {
            ids.add(comment.getId());
        }
        return ids;
    }

    private static List<Integer> ids(List<CommentBean> comments) {
        List<Integer> ids = new ArrayList<>();
        for (CommentBean comment : comments) {
            ids.add(comment.getId());
        }
        return ids;
    }

    @Test
    public void postShowsItsTextAndCommentsPageByPage() {
        DetailSlideActivity activity = openFromList("107");
        RecyclerView list = commentList(activity);
        CommentAdapter adapter = (CommentAdapter) list.getAdapter();

        TextView postText = adapter.getHeaderLayout().findViewById(R.id.tv_content);
        assertTrue(postText.getText().toString().contains("问：为什么程序员分不清万圣节和圣诞节？"));
        List<Integer> firstPage = serverCommentIds("107", "0");
        // The first page holds 20 comments, fixed here before the adapter is compared.
        assertEquals(20, firstPage.size());
        assertEquals(firstPage, ids(adapter.getData()));
        // Child 1 is the first comment row, since child 0 is the header.
        assertEquals(adapter.getData().get(0).getContent(),
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_content)).getText().toString());

        // Scrolling to the last item leads the page to load the next comment page.
        list.scrollToPosition(adapter.getItemCount() - 1);
        TestServer.await(() -> adapter.getData().size() > 20);

        List<Integer> all = new ArrayList<>(firstPage);
        all.addAll(serverCommentIds("107", "1"));
        // The second page adds 2 comments, making 22 in all, appended in server order.
        assertEquals(22, all.size());
        assertEquals(all, ids(adapter.getData()));
    }

    @Test
    public void likeOnACommentRaisesItsCountOnTheServer() throws Exception {
        // The test signs in first so the like is made as this user.
        TestServer.signIn("13800000001");
        DetailSlideActivity activity = openFromList("107");
        RecyclerView list = commentList(activity);
        CommentBean first = call(api.getCommentList("107", "0")).getData().getComments().get(0);

        // ly_praise on child 1 is the like control of the first comment.
        list.getChildAt(1).findViewById(R.id.ly_praise).performClick();

        // Polls the server until the first comment reports liked; its count is checked next.
        TestServer.await(() -> call(api.getCommentList("107", "0")).getData().getComments().get(0).isLiked());
        CommentBean stored = call(api.getCommentList("107", "0")).getData().getComments().get(0);
        assertEquals(first.getId(), stored.getId());
        assertEquals(first.getLikecount() + 1, stored.getLikecount());
        // The on-screen count shows the same raised value as the server.
        assertEquals(String.valueOf(first.getLikecount() + 1),
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_num)).getText().toString());
    }

    @Test
    public void videoPostShowsItsTopic() {
        DetailSlideActivity activity = openFromList("109");
        // The topic view may appear and fill in later, so both its presence and its text are
        // awaited.
        TestServer.await(() -> activity.findViewById(R.id.tvTopic) != null
                && ((TextView) activity.findViewById(R.id.tvTopic)).getText().length() > 0);

        TextView topic = activity.findViewById(R.id.tvTopic);
        assertEquals(View.VISIBLE, topic.getVisibility());
        assertEquals("随手拍", topic.getText().toString());
    }

    @Test
    public void postTheServerDoesNotKnowClosesThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailSlideActivity.class);
        // Only FEED_ID is given, with no FEED_BEAN, so the page has to load the post itself and
        // finds nothing for this id.
        intent.putExtra("FEED_ID", "99999");
        DetailSlideActivity activity = Robolectric.buildActivity(DetailSlideActivity.class, intent).setup().get();

        TestServer.await(activity::isFinishing);
        // Idling the main looper lets the pending toast be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("该内容已被删除", ShadowToast.getTextOfLatestToast());
    }
}
