package com.elnevan.kupi.ui.home.fragment.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.FeedListAdapter;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.InitInfo;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.network.ApiService;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.stubserver.StubServer;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.ui.home.HomeNewActivity;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.elnevan.kupi.testing.TestServer.call;
import static com.elnevan.kupi.testing.TestServer.settle;
import static com.elnevan.kupi.testing.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The home feed tab (HomeFragment with its HomeListFragment pages) against the stand-in server,
 * with the start config the splash screen caches: browse, refresh, load more, like, follow from
 * the recommended-users bar, and the failed and empty lists.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    private ApiService api;
    private ActivityController<HomeNewActivity> host;
    private HomeFragment home;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        api = ServiceGenerator.getApiService();
        // What SplashActivity caches for the next start: the tabs (follow, recommend, ...), recommend first.
        Preferences.putObject("publish_init_cache", call(api.init()).getData());
    }

    @After
    public void tearDown() throws Exception {
        host.pause().stop().destroy();
        TestServer.start();
    }

    @Test
    public void firstPageShowsTheSeededPostsInOrder() {
        HomeListFragment list = open();

        assertEquals("0", list.homeListType);
        assertEquals(Arrays.asList("112", "111", "110", "109", "108"), ids(list, 1, 6));
        // The post's topic goes in front of its text.
        assertEquals("#随手拍#今天的晚霞特别好看，下班路上停下来看了十分钟。", text(list, 1, R.id.tv_content));
    }

    @Test
    public void withInFeedAdsOnAndNoAdComingTheFirstPageStillShows() {
        // Tencent ads first; without the phone and storage permissions the code turns to the
        // other network, which has no ad either, and then loads the feeds.
        JsonObject config = new Gson().toJsonTree(Preferences.getObject("publish_init_cache", InitInfo.class)).getAsJsonObject();
        config.getAsJsonObject("adconfig").addProperty("tencentFeedDisplay", 1);
        config.getAsJsonObject("adconfig").addProperty("csjFeedDisplay", 1);
        Preferences.putObject("publish_init_cache", new Gson().fromJson(config, InitInfo.class));

        HomeListFragment list = open();

        assertEquals(Arrays.asList("112", "111", "110", "109", "108"), ids(list, 1, 6));
    }

    @Test
    public void refreshPutsANewlyPublishedPostOnTop() throws Exception {
        UserInfo user = TestServer.signIn("13800000003");
        HomeListFragment list = open();
        String newId = publish(user, "刚发的一条新动态");

        home.getView().findViewById(R.id.iv_refresh).performClick();
        waitUntil(() -> newId.equals(list.getFeedAdapter().getFeedItem(1).getId()));

        assertEquals("刚发的一条新动态", text(list, 1, R.id.tv_content));
        // The posts shown before are still there, below the refreshed ones.
        assertTrue(ids(list, 2, list.getFeedAdapter().getItemCount()).containsAll(Arrays.asList("112", "111", "110", "109", "108")));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() {
        HomeListFragment list = open();

        scrollToEnd(list);
        waitUntil(() -> list.getFeedAdapter().getItemCount() >= 11);

        assertEquals(Arrays.asList("112", "111", "110", "109", "108", "107", "106", "105", "104", "103"),
                ids(list, 1, 11));
    }

    @Test
    public void likeRaisesTheCountOnTheServerAndInTheRow() {
        HomeListFragment list = open();
        int before = Integer.parseInt(list.getFeedAdapter().getFeedItem(1).getLikecount());

        row(list, 1).findViewById(R.id.ll_praise).performClick();
        waitUntil(() -> StubServer.log().stream().anyMatch(line -> line.startsWith("POST /feed/praise ")));

        assertEquals(String.valueOf(before + 1), text(list, 1, R.id.tv_b_praise_count));
        FeedListBean onServer = call(api.getDetailData("112", "0", GlobalParams.deviceId)).getData();
        assertEquals(before + 1, Integer.parseInt(onServer.getLikecount()));
        assertEquals(1, onServer.getIsLiked());
    }

    @Test
    public void followFromTheRecommendedBarBringsThatUsersPostsIntoTheFollowTab() throws Exception {
        TestServer.signIn("13800000002");
        open();
        HomeListFragment follow = openTab(0);
        RecyclerView bar = follow.getView().findViewById(R.id.recommend_user_list);
        waitUntil(() -> bar.getAdapter().getItemCount() > 0 && bar.findViewHolderForAdapterPosition(0) != null);
        assertEquals(View.VISIBLE, follow.getView().findViewById(R.id.ll_recommend).getVisibility());
        List<String> before = ids(follow, 1, follow.getFeedAdapter().getItemCount());
        assertEquals(Arrays.asList("109", "105", "102"), before);

        // The first user offered is 猫小姐 (id 3), whose latest post is 111.
        bar.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_select).performClick();
        waitUntil(() -> StubServer.log().stream().anyMatch(line -> line.startsWith("POST /user/follow ")));
        home.getView().findViewById(R.id.iv_refresh).performClick();
        waitUntil(() -> "111".equals(follow.getFeedAdapter().getFeedItem(1).getId()));

        assertEquals("3", follow.getFeedAdapter().getFeedItem(1).getUserInfo().getId());
        assertEquals(before, ids(follow, 2, follow.getFeedAdapter().getItemCount()));
    }

    @Test
    public void aFailedPageKeepsTheListAndShowsTheNetworkError() {
        HomeListFragment list = open();
        List<String> shown = ids(list, 1, list.getFeedAdapter().getItemCount());
        StubServer.stop();

        scrollToEnd(list);
        waitUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(StringUtils.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(shown, ids(list, 1, list.getFeedAdapter().getItemCount()));
    }

    @Test
    public void followTabOfAUserWhoFollowsNobodyShowsTheEmptyView() throws Exception {
        TestServer.signIn("13800000003");
        open();
        HomeListFragment follow = openTab(0);

        waitUntil(() -> follow.getRecyclerView().findViewHolderForAdapterPosition(1) instanceof FeedListAdapter.EmptyViewViewHolder);
        assertEquals(2, follow.getFeedAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(follow, 1).findViewById(R.id.tv_empty_notice).getVisibility());
        assertEquals(View.GONE, follow.getView().findViewById(R.id.ll_recommend).getVisibility());
    }

    /** Shows the home tab in an activity and waits for the list of the default tab. */
    private HomeListFragment open() {
        host = Robolectric.buildActivity(HomeNewActivity.class).setup();
        home = host.get().homeFragment;
        waitUntil(() -> home.adapter.getCurrentFragment() != null);
        HomeListFragment list = (HomeListFragment) home.adapter.getCurrentFragment();
        waitUntil(() -> list.getFeedAdapter().getItemCount() > 2 && list.getFeedAdapter().getFeedItem(1).getId() != null);
        return list;
    }

    /** Taps the title of tab index and answers its list once it has loaded. */
    private HomeListFragment openTab(int index) {
        TextView title = home.getView().<com.flyco.tablayout.SlidingTabLayout>findViewById(R.id.tl_tab_layout).getTitleView(index);
        ((View) title.getParent()).performClick();
        waitUntil(() -> home.adapter.getCurrentFragment() instanceof HomeListFragment
                && "10".equals(((HomeListFragment) home.adapter.getCurrentFragment()).homeListType));
        HomeListFragment list = (HomeListFragment) home.adapter.getCurrentFragment();
        waitUntil(() -> list.getFeedAdapter().getItemCount() >= 2 && list.getFeedAdapter().getFeedItem(1).getCategory() != -1);
        return list;
    }

    private static void scrollToEnd(HomeListFragment list) {
        list.getRecyclerView().scrollToPosition(list.getFeedAdapter().getItemCount() - 1);
        settle();
    }

    private static List<String> ids(HomeListFragment list, int from, int to) {
        List<String> ids = new ArrayList<>();
        for (int i = from; i < to; i++) {
            ids.add(list.getFeedAdapter().getFeedItem(i).getId());
        }
        return ids;
    }

    private static View row(HomeListFragment list, int position) {
        RecyclerView recyclerView = list.getRecyclerView();
        recyclerView.scrollToPosition(position);
        settle();
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(HomeListFragment list, int position, int viewId) {
        return ((TextView) row(list, position).findViewById(viewId)).getText().toString();
    }

    private String publish(UserInfo user, String content) {
        assertEquals(1, call(api.publishFeed(user.getId(), content, "", "", "0", "", "0")).getCode());
        return call(api.getPublishAndPraise(user.getId(), "20", "0", "1")).getData().getData().get(0).getId();
    }
}
