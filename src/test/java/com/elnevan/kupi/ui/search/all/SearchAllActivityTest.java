/*
 * Drives the search screen in Robolectric against the local test server. Each test opens
 * SearchAllActivity, types a word into its search field and reads the results from the
 * RecyclerView inside each tab's fragment. Helpers find a page's list through the fragment
 * manager, switch tabs by clicking a tab title's parent view, and read row text after scrolling
 * that row into place. Requests are checked through StubServer's log, counting only lines added
 * after setUp recorded logStart. Each action is followed by settle, and results are read only once
 * a waitUntil condition holds.
 */
package com.elnevan.kupi.ui.search.all;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.network.ApiService;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.stubserver.StubServer;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.ui.search.all.feed.FeedFragment;
import com.elnevan.kupi.ui.search.all.topic.TopicFragment;
import com.elnevan.kupi.ui.search.all.user.UserFragment;
import com.flyco.tablayout.SlidingTabLayout;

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
import java.util.Collections;
import java.util.List;

import static com.elnevan.kupi.testing.TestServer.call;
import static com.elnevan.kupi.testing.TestServer.settle;
import static com.elnevan.kupi.testing.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;

/**
 * The search screen and its three tabs (posts, users, topics) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAllActivityTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    /**
     * Client for direct server calls, used to read the follow list without going through the
     * screen.
     */
    private ApiService api;
    /**
     * Set by open(); type, list and openTab all read it, so open() must run first in every test.
     */
    private SearchAllActivity search;
    /** Server log lines before the test's own. */
    private int logStart;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        api = ServiceGenerator.getApiService();
        // Taken after start, so searches() and logged() look only at lines this test adds.
        logStart = StubServer.log().size();
    }

    @After
    public void tearDown() throws Exception {
        TestServer.start();
    }

    @Test
    public void aWordFillsEachTabWithOnlyItsMatches() {
        open();
        type("猫");

        RecyclerView posts = list(FeedFragment.class);
        waitUntil(() -> posts.getAdapter().getItemCount() == 2);
        // Ids come from the adapter's data, so the check covers the order the list holds, not just
        // what is drawn.
        List<String> ids = new ArrayList<>();
        for (Object feed : adapter(posts).getData()) {
            ids.add(((FeedListBean) feed).getId());
        }
        assertEquals(Arrays.asList("111", "106"), ids);
        assertEquals("#萌宠日常#三只猫排排坐，谁是老大？", text(posts, 0, R.id.tv_content));
        assertEquals("#萌宠日常#猫咪第一次见到雪", text(posts, 1, R.id.tv_content));

        // Tab 0 (posts) is shown on open and is read with list(); tabs 1 and 2 must be tapped open
        // first.
        RecyclerView users = openTab(1, UserFragment.class);
        waitUntil(() -> users.getAdapter().getItemCount() == 1);
        assertEquals("猫小姐", text(users, 0, R.id.tvName));

        RecyclerView topics = openTab(2, TopicFragment.class);
        waitUntil(() -> topics.getAdapter().getItemCount() == 1);
        assertEquals("萌宠日常", text(topics, 0, R.id.tv_topic_content));
    }

    @Test
    public void followFromTheUserTabReachesTheServer() throws Exception {
        // Signs in before the screen opens; me's id is used later to read the follow list from the
        // server.
        UserInfo me = TestServer.signIn("13800000005");
        open();
        type("猫");
        RecyclerView users = openTab(1, UserFragment.class);
        waitUntil(() -> users.getAdapter().getItemCount() == 1);
        assertEquals("关注", text(users, 0, R.id.tvFollow));

        // The button's label is read only after the follow request shows up in the log, because
        // the click does not finish the request at once.
        row(users, 0).findViewById(R.id.tvFollow).performClick();
        waitUntil(() -> logged("POST /user/follow "));

        assertEquals("已关注", text(users, 0, R.id.tvFollow));
        // Reads page "0" of the server's follow list directly, so the test shows that the follow
        // was stored and not only that the label changed.
        List<UserInfo> following = call(api.following(me.getId(), "0")).getData().getList();
        assertEquals(1, following.size());
        assertEquals("猫小姐", following.get(0).getNickname());
    }

    @Test
    public void aWordWithNoMatchShowsTheEmptyView() {
        open();
        type("没有这个词");

        int tab = 0;
        // The class order must match the tab indices 0, 1, 2 that tab counts through.
        for (Class<? extends Fragment> page : Arrays.asList(FeedFragment.class, UserFragment.class, TopicFragment.class)) {
            RecyclerView list = tab == 0 ? list(page) : openTab(tab, page);
            // Waits for the empty notice to appear because a data size of zero holds both before
            // and after the results arrive.
            waitUntil(() -> list.findViewById(R.id.tv_empty_notice) != null);
            assertEquals(0, adapter(list).getData().size());
            assertEquals(View.VISIBLE, list.findViewById(R.id.tv_empty_notice).getVisibility());
            tab++;
        }
    }

    @Test
    public void anEmptyWordClearsTheResultsAndIsNotSearched() {
        open();
        type("猫");
        RecyclerView posts = list(FeedFragment.class);
        waitUntil(() -> posts.getAdapter().getItemCount() == 2);
        // Snapshot of the search requests made for the first word; the comparison below shows that
        // clearing the field sent none.
        List<String> searches = searches();

        type("");
        settle();

        assertEquals(0, posts.getAdapter().getItemCount());
        assertEquals(searches, searches());
        // Exactly one search went out in this test: the posts search for 猫 at page 0.
        assertEquals(Collections.singletonList("GET /search/feeds {keyword=猫, page=0} -> 1 成功"), searches);
    }

    private void open() {
        // setup() takes the activity through create, start and resume before the test touches its
        // views.
        search = Robolectric.buildActivity(SearchAllActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchAllActivity.class)).setup().get();
        settle();
    }

    private void type(String word) {
        ((EditText) search.findViewById(R.id.etSearch)).setText(word);
        settle();
    }

    /** Taps the title of tab index and answers the list of its page. */
    private RecyclerView openTab(int index, Class<? extends Fragment> page) {
        SlidingTabLayout tabs = search.findViewById(R.id.tl_tab_layout);
        ((View) tabs.getTitleView(index).getParent()).performClick();
        // Settles before list() looks for the page, since list() throws if no fragment of that
        // class is in the manager yet.
        settle();
        return list(page);
    }

    private RecyclerView list(Class<? extends Fragment> page) {
        // Returns the view of the first fragment of the given class; if several exist, later ones
        // are ignored.
        for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no page " + page);
    }

    private List<String> searches() {
        List<String> log = StubServer.log();
        List<String> searches = new ArrayList<>();
        // Keeps the log's order, so two lists compare equal only if the same searches ran in the
        // same order.
        for (String line : log.subList(logStart, log.size())) {
            if (line.startsWith("GET /search/")) {
                searches.add(line);
            }
        }
        return searches;
    }

    private boolean logged(String prefix) {
        List<String> log = StubServer.log();
        // Callers pass a prefix ending in a space, such as "POST /user/follow ", so longer paths
        // that begin the same way do not match.
        return log.subList(logStart, log.size()).stream().anyMatch(line -> line.startsWith(prefix));
    }

    private static BaseQuickAdapter adapter(RecyclerView list) {
        return (BaseQuickAdapter) list.getAdapter();
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no bound view, so the
        // row is scrolled in and laid out first.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int viewId) {
        return ((TextView) row(list, position).findViewById(viewId)).getText().toString();
    }
}
