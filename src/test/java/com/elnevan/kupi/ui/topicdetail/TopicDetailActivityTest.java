/*
 * Tests the topic detail screen. Posts are seeded through the API as a signed-in user, and the
 * screen is opened with a TopicInfo taken from the server's first topic page. The tests then check
 * the paged feed, pull-to-refresh and the event posted when the screen is left. Position 0 of the
 * list is a header, so post n is at adapter position n. An EventBus subscriber records event types
 * to show when the finish event is posted and when it is not.
 */
package com.elnevan.kupi.ui.topicdetail;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.TopicDetailAdapter;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.network.ApiService;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.stubserver.StubServer;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.utils.EventBusUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.Subscribe;

import static com.elnevan.kupi.testing.TestServer.call;
import static com.elnevan.kupi.testing.TestServer.settle;
import static com.elnevan.kupi.testing.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The topic page (opened with the TOPIC_INFO its callers send) against the stand-in server: the
 * topic's posts by pages, a pull that brings newer posts on top of those shown, and the topic
 * lists told of a follow change on leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

    /**
     * The one seeded post of topic 3; every post published here is newer, so it comes last in each
     * list.
     */
    private static final String JOKE = "问：为什么程序员分不清万圣节和圣诞节？答：因为 Oct 31 = Dec 25。";

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    private ApiService api;
    /**
     * Signed in at setUp; its id is the author of every post publish() makes.
     */
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        api = ServiceGenerator.getApiService();
        user = TestServer.signIn("13800000004");
    }

    @After
    public void tearDown() throws Exception {
        TestServer.start();
    }

    @Test
    public void listsOnlyTheTopicsPostsAndLoadsTheNextPage() {
        // 冷笑话 holds one seeded post; 21 more make two pages.
        for (int i = 1; i <= 21; i++) {
            publish("冷笑话 " + i, "3");
        }
        // A post in another topic; the topic-id checks below fail if it leaks into this list.
        publish("别的话题的帖子", "1");
        TopicDetailActivity page = open("3");
        RecyclerView list = page.findViewById(R.id.topic_feed_recycler);
        TopicDetailAdapter adapter = (TopicDetailAdapter) list.getAdapter();
        // 1 seeded post + 21 published = 22 in topic 3, and the first page holds 20, the newest
        // first, so "冷笑话 21" is at position 1.
        waitUntil(() -> adapter.getData().size() == 20);

        assertEquals("冷笑话", ((TextView) page.findViewById(R.id.tv_topic_content)).getText().toString());
        assertEquals("冷笑话 21", text(list, 1));
        assertEquals(topicIds(20), topicIds(adapter.getData()));

        // Scrolling to the last item loads the next page; 22 = 20 + the two that remain, "冷笑话 1"
        // and JOKE.
        list.scrollToPosition(adapter.getItemCount() - 1);
        waitUntil(() -> adapter.getData().size() == 22);

        assertEquals(Arrays.asList("冷笑话 1", JOKE), Arrays.asList(text(list, 21), text(list, 22)));
        assertEquals(topicIds(22), topicIds(adapter.getData()));
    }

    @Test
    public void pullBringsNewerPostsAboveThoseShown() {
        TopicDetailActivity page = open("3");
        RecyclerView list = page.findViewById(R.id.topic_feed_recycler);
        TopicDetailAdapter adapter = (TopicDetailAdapter) list.getAdapter();
        waitUntil(() -> adapter.getData().size() == 1);
        publish("刚讲的冷笑话", "3");

        ((SmartRefreshLayout) page.findViewById(R.id.refreshLayout)).autoRefresh();
        // A size of 2 means the refresh added the new post to the one already shown and left no
        // copy behind.
        waitUntil(() -> adapter.getData().size() == 2);

        assertEquals(Arrays.asList("刚讲的冷笑话", JOKE), Arrays.asList(text(list, 1), text(list, 2)));
    }

    @Test
    public void leavingAfterAFollowChangeTellsTheTopicListsAndLeavingUntouchedDoesNot() {
        Posted posted = new Posted();
        EventBusUtils.register(posted);
        try {
            // First visit: leave without touching the follow button, and no finish event may be
            // posted.
            open("3").findViewById(R.id.iv_back).performClick();
            assertFalse(posted.types.contains("TYPE_TOPIC_DETAIL_FINISH"));

            TopicDetailActivity page = open("3");
            page.findViewById(R.id.tv_topic_follow_button).performClick();
            // Scans the whole log, not just this test's part, for the follow request before
            // leaving.
            waitUntil(() -> StubServer.log().stream().anyMatch(line -> line.startsWith("POST /topic/follow ")));
            page.findViewById(R.id.iv_back).performClick();
            assertTrue(posted.types.contains("TYPE_TOPIC_DETAIL_FINISH"));
        } finally {
            // Unregistered in finally so the subscriber does not stay on the bus if an assertion
            // fails.
            EventBusUtils.unregister(posted);
        }
    }

    /** The types of the events posted while it is registered. */
    public static class Posted {
        /**
         * Types in the order they were posted; repeats are kept.
         */
        final List<String> types = new ArrayList<>();

        @Subscribe
        public void onEvent(BaseEvent event) {
            types.add(event.type);
        }
    }

    /** The topic page as a topic list opens it. */
    private TopicDetailActivity open(String topicId) {
        TopicBean.TopicInfo topic = null;
        // Looks only at the first topic page, "0"; if no topic there has the id, topic stays null
        // and the screen gets a null extra.
        for (TopicBean.TopicInfo info : call(api.getTopicData("0")).getData().getTopics()) {
            if (info.getId().equals(topicId)) {
                topic = info;
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
                .putExtra("TOPIC_INFO", topic);
        return Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
    }

    private void publish(String content, String topicId) {
        // Expects code 1, so a failed publish fails here rather than later as a wrong list size.
        assertEquals(1, call(api.publishFeed(user.getId(), content, "", "", "0", topicId, "0")).getCode());
    }

    /**
     * The expected topic ids for count posts that are all in topic 3.
     */
    private static List<String> topicIds(int count) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ids.add("3");
        }
        return ids;
    }

    private static List<String> topicIds(List<FeedListBean> feeds) {
        List<String> ids = new ArrayList<>();
        for (FeedListBean feed : feeds) {
            ids.add(feed.getTopicInfo().getId());
        }
        return ids;
    }

    /** The text of the post shown at a list position (the header is position 0). */
    private static String text(RecyclerView list, int position) {
        // Scrolled in first, because a position with no bound view has no view holder.
        list.scrollToPosition(position);
        settle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
    }
}
