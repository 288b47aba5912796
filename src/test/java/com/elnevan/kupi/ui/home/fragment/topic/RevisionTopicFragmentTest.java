/*
 * Drives the topic tab's recommend page, a category's more-topics screen, the my-topics page and a
 * topic detail page under Robolectric against StubServer. Each follow or unfollow is confirmed in
 * three ways: the button text, a POST line in the server log after logStart, and the focus count
 * the server returns through getMoreTopic. The row helpers scroll a RecyclerView to a position and
 * settle before reading its view holder, because only rows that are laid out have one. The text
 * helpers flatten a row into its visible, non-empty texts in layout order, so a whole category row
 * can be compared as a single list.
 */
package com.elnevan.kupi.ui.home.fragment.topic;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.network.ApiService;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.stubserver.StubServer;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.ui.login.LoginSignUpActivity;
import com.elnevan.kupi.ui.topicdetail.TopicDetailActivity;
import com.flyco.tablayout.SlidingTabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.elnevan.kupi.testing.TestServer.call;
import static com.elnevan.kupi.testing.TestServer.settle;
import static com.elnevan.kupi.testing.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The topic tab (RevisionTopicFragment with its "recommend" and "my topics" pages) against the
 * stand-in server: the seeded categories, follow from a category's "see more" page, the topic in
 * "my topics", and unfollow from its topic page.
 */
@RunWith(RobolectricTestRunner.class)
public class RevisionTopicFragmentTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    private ApiService api;
    private FragmentActivity activity;
    /**
     * Set only by open, so every test calls open before reading it.
     */
    private RevisionTopicFragment topics;
    /** Server log lines before the test's own. */
    private int logStart;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        api = ServiceGenerator.getApiService();
        // Recorded before the test acts, so logged matches only this test's requests even though
        // the log still holds lines from earlier tests.
        logStart = StubServer.log().size();
    }

    @After
    public void tearDown() throws Exception {
        TestServer.start();
    }

    @Test
    public void followFromRecommendShowsUnderMyTopicsAndUnfollowRemovesIt() throws Exception {
        // 阿北 follows 冷笑话 and 神回复.
        TestServer.signIn("13800000002");
        open();
        RecyclerView categories = topics.getView().findViewById(R.id.rv_topic_list);
        // Five rows: the banner at position 0, then four categories at positions 1 to 4.
        waitUntil(() -> categories.getAdapter().getItemCount() == 5);

        // Under the banner: each seeded category with its topics.
        assertEquals(Arrays.asList("生活", "查看更多", "随手拍", "萌宠日常"), texts(row(categories, 1)));
        assertEquals(Arrays.asList("搞笑", "查看更多", "冷笑话", "神回复"), texts(row(categories, 2)));
        assertEquals(Arrays.asList("接龙", "查看更多", "家乡美食接龙"), texts(row(categories, 3)));
        assertEquals(Arrays.asList("娱乐", "查看更多", "电影推荐"), texts(row(categories, 4)));

        // "See more" of 生活, then follow 萌宠日常 there.
        row(categories, 1).findViewById(R.id.tv_see_more).performClick();
        // Robolectric records a started intent without launching it, so each next screen is built
        // by hand from that intent.
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals("生活", more.getStringExtra("TOOLBAR_TITLE"));
        MoreTopicActivity moreTopics = Robolectric.buildActivity(MoreTopicActivity.class, more).setup().get();
        RecyclerView moreList = moreTopics.findViewById(R.id.rv_more_topic_list);
        waitUntil(() -> moreList.getAdapter().getItemCount() == 2);
        View petsRow = row(moreList, 1);
        assertEquals("萌宠日常", text(petsRow, R.id.tv_topic_content));
        petsRow.findViewById(R.id.tv_topic_follow_button).performClick();
        // The trailing space in the prefix keeps "POST /topic/follow/cancel" lines from matching
        // the follow check.
        waitUntil(() -> logged("POST /topic/follow "));
        assertEquals("已关注", text(row(moreList, 1), R.id.tv_topic_follow_button));
        // The server's focus count for topic "2" is 861 here and 860 after the unfollow below, so
        // this follow added exactly one.
        assertEquals("861", serverTopic("生活", "2").getFocusCount());

        // Index 1 is the my-topics page.
        View myTopics = openTab(1);
        RecyclerView followed = myTopics.findViewById(R.id.rv_follow_topic_list);
        // Four rows: a header plus three topics, the two already followed and the one just added.
        waitUntil(() -> followed.getAdapter().getItemCount() == 4);
        assertEquals("我关注的话题", text(row(followed, 0)));
        assertEquals(Arrays.asList("冷笑话", "神回复", "萌宠日常"), topicNames(followed));

        // Its topic page unfollows it; a pull on "my topics" then shows the other two.
        row(followed, 3).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        TopicDetailActivity page = Robolectric.buildActivity(TopicDetailActivity.class, detail).setup().get();
        TextView follow = page.findViewById(R.id.tv_topic_follow_button);
        waitUntil(() -> follow.getVisibility() == View.VISIBLE);
        assertEquals("已关注", follow.getText().toString());
        follow.performClick();
        waitUntil(() -> logged("POST /topic/follow/cancel "));
        assertEquals("860", serverTopic("生活", "2").getFocusCount());
        // Going back closes the detail page; autoRefresh then forces a pull so the list loads
        // again from the server.
        page.findViewById(R.id.iv_back).performClick();

        ((SmartRefreshLayout) myTopics.findViewById(R.id.refreshLayout)).autoRefresh();
        // Three rows: the header plus the two remaining topics.
        waitUntil(() -> followed.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("冷笑话", "神回复"), topicNames(followed));
    }

    @Test
    public void aGuestFollowingATopicIsSentToSignIn() {
        // There is no signIn here, so this test runs as a guest.
        open();
        RecyclerView categories = topics.getView().findViewById(R.id.rv_topic_list);
        waitUntil(() -> categories.getAdapter().getItemCount() == 5);
        row(categories, 2).findViewById(R.id.tv_see_more).performClick();
        MoreTopicActivity moreTopics = Robolectric.buildActivity(MoreTopicActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView moreList = moreTopics.findViewById(R.id.rv_more_topic_list);
        waitUntil(() -> moreList.getAdapter().getItemCount() == 2);

        row(moreList, 0).findViewById(R.id.tv_topic_follow_button).performClick();
        // settle is enough here because nothing should reach the server; there is no answer to
        // poll for.
        settle();

        assertEquals(LoginSignUpActivity.class.getName(),
                shadowOf(moreTopics).getNextStartedActivity().getComponent().getClassName());
        assertEquals("关注", text(row(moreList, 0), R.id.tv_topic_follow_button));
        assertFalse(logged("POST /topic/follow "));
        // The count for topic "3" stays at its seeded value, so the guest's tap changed nothing on
        // the server.
        assertEquals("2333", serverTopic("搞笑", "3").getFocusCount());
    }

    /** The topic tab in an activity, on its first page. */
    private void open() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        topics = new RevisionTopicFragment();
        // commitNow creates the fragment's view at once, and settle then runs what the fragment
        // posted while starting.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, topics).commitNow();
        settle();
    }

    /** Taps the title of tab index and answers the page shown. */
    private View openTab(int index) {
        SlidingTabLayout tabs = topics.getView().findViewById(R.id.sl_tab_layout);
        ((View) tabs.getTitleView(index).getParent()).performClick();
        settle();
        return topics.getChildFragmentManager().getFragments().get(index).getView();
    }

    private TopicBean.TopicInfo serverTopic(String type, String id) {
        // Searches the category's topics on the server by id. When none matches it throws an
        // AssertionError, so a missing topic fails the test with its id instead of a null pointer.
        for (TopicBean.TopicInfo topic : call(api.getMoreTopic(type)).getData().getTopics()) {
            if (topic.getId().equals(id)) {
                return topic;
            }
        }
        throw new AssertionError("no topic " + id);
    }

    private boolean logged(String prefix) {
        List<String> log = StubServer.log();
        // Only lines from logStart onward are searched, each tested with startsWith.
        return log.subList(logStart, log.size()).stream().anyMatch(line -> line.startsWith(prefix));
    }

    /** The topic names of a topic list's rows (after its header). */
    private static List<String> topicNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Starts at 1 to skip the header row.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(row(list, i), R.id.tv_topic_content));
        }
        return names;
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and settling lays the row out; findViewHolderForAdapterPosition returns null
        // for a row that is not laid out.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(View view) {
        // When the id names a layout such as the follow button's container, its first child is the
        // text read.
        if (view instanceof ViewGroup) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return ((TextView) view).getText().toString();
    }

    /** The texts a row shows, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A depth-first walk: a visible TextView with text adds its text, a hidden or empty one
        // adds nothing, and a ViewGroup adds its children's texts in child order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
