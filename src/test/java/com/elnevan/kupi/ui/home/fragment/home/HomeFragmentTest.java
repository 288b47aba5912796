/*
 * Robolectric tests of HomeFragment hosted in HomeNewActivity, run against the stub server with
 * the init response cached under publish_init_cache before each test. open builds the activity,
 * waits until the adapter's current page is a HomeListFragment with real rows, and keeps host and
 * home for later steps. openTab taps a tab title and waits for that page. row and text scroll a
 * position into view so a holder is bound before reading it. cover and idle drive the shared
 * AssistPlayer and the main looper clock. Results are checked in the rows, in the StubServer log
 * and by reading posts back through the API.
 */
package com.elnevan.kupi.ui.home.fragment.home;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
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
import com.elnevan.kupi.ui.integral.getintegral.GetIntegralActivity;
import com.elnevan.kupi.utils.PlayVideoHelper;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.video.cover.CompleteCover;
import com.elnevan.kupi.video.cover.LoadingCover;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.BaseReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.elnevan.kupi.testing.TestServer.call;
import static com.elnevan.kupi.testing.TestServer.settle;
import static com.elnevan.kupi.testing.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home feed tab (HomeFragment with its HomeListFragment pages) against the stand-in server,
 * with the start config the splash screen caches: browse, refresh, load more, like, follow from
 * the recommended-users bar, the video row that plays by itself, and the failed and empty lists.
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
        // A fresh server start per test, so likes, follows and posts made by one test do not show
        // up in the next.
        TestServer.start();
        api = ServiceGenerator.getApiService();
        // What SplashActivity caches for the next start: the tabs (follow, recommend, ...), recommend first.
        Preferences.putObject("publish_init_cache", call(api.init()).getData());
    }

    @After
    public void tearDown() throws Exception {
        // host is set only by open, so every test has to call open or this line throws.
        host.pause().stop().destroy();
        TestServer.start();
    }

    @Test
    public void firstPageShowsTheSeededPostsInOrder() {
        HomeListFragment list = open();

        // "0" is the homeListType of the page shown by default.
        assertEquals("0", list.homeListType);
        // ids reads positions from the first bound up to the last excluded, so 1 to 6 gives five
        // ids, newest first; position 0 is never read.
        assertEquals(Arrays.asList("112", "111", "110", "109", "108"), ids(list, 1, 6));
        // The post's topic goes in front of its text.
        assertEquals("#随手拍#今天的晚霞特别好看，下班路上停下来看了十分钟。", text(list, 1, R.id.tv_content));
    }

    @Test
    public void postsOnScreenAreReportedToTheServerAsShown() {
        open();

        // The seeded posts carry no uuid or abtype; the report still goes out.
        waitUntil(() -> StubServer.log().stream().anyMatch(line -> line.startsWith("POST /app/track ")
                && line.contains("event=feed") && line.contains("key=show") && line.contains("-> 1")));
    }

    @Test
    public void withInFeedAdsOnAndNoAdComingTheFirstPageStillShows() {
        // Tencent ads first; without the phone and storage permissions the code turns to the
        // other network, which has no ad either, and then loads the feeds.
        JsonObject config = new Gson().toJsonTree(Preferences.getObject("publish_init_cache", InitInfo.class)).getAsJsonObject();
        // The cached config is turned into a JSON tree so two adconfig flags can be set without
        // building InitInfo by hand, then stored back before open reads it.
        config.getAsJsonObject("adconfig").addProperty("tencentFeedDisplay", 1);
        config.getAsJsonObject("adconfig").addProperty("csjFeedDisplay", 1);
        Preferences.putObject("publish_init_cache", new Gson().fromJson(config, InitInfo.class));

        HomeListFragment list = open();

        assertEquals(Arrays.asList("112", "111", "110", "109", "108"), ids(list, 1, 6));
    }

    @Test
    public void refreshPutsANewlyPublishedPostOnTop() throws Exception {
        // signIn returns the user whose id the publish call needs.
        UserInfo user = TestServer.signIn("13800000003");
        HomeListFragment list = open();
        // Published after the first page has loaded, so only the refresh below can bring the new
        // post in.
        String newId = publish(user, "刚发的一条新动态");

        home.getView().findViewById(R.id.iv_refresh).performClick();
        // Waits until the refreshed list puts the new id at position 1.
        waitUntil(() -> newId.equals(list.getFeedAdapter().getFeedItem(1).getId()));

        assertEquals("刚发的一条新动态", text(list, 1, R.id.tv_content));
        // The posts shown before are still there, below the refreshed ones.
        assertTrue(ids(list, 2, list.getFeedAdapter().getItemCount()).containsAll(Arrays.asList("112", "111", "110", "109", "108")));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() {
        HomeListFragment list = open();

        // scrollToEnd shows the last row, which makes the list ask for the next page.
        scrollToEnd(list);
        // At least 11 items means positions 1 to 10 are filled: the five first-page posts and the
        // five of the next page.
        waitUntil(() -> list.getFeedAdapter().getItemCount() >= 11);

        assertEquals(Arrays.asList("112", "111", "110", "109", "108", "107", "106", "105", "104", "103"),
                ids(list, 1, 11));
    }

    @Test
    public void likeRaisesTheCountOnTheServerAndInTheRow() {
        HomeListFragment list = open();
        // The count before the tap comes from the bound bean, so the test does not depend on the
        // seeded number.
        int before = Integer.parseInt(list.getFeedAdapter().getFeedItem(1).getLikecount());

        row(list, 1).findViewById(R.id.ll_praise).performClick();
        // The row's count is read only after the praise request reached the server.
        waitUntil(() -> StubServer.log().stream().anyMatch(line -> line.startsWith("POST /feed/praise ")));

        assertEquals(String.valueOf(before + 1), text(list, 1, R.id.tv_b_praise_count));
        // Reading the post back checks that the server both counted the like and marks the post as
        // liked.
        FeedListBean onServer = call(api.getDetailData("112", "0", GlobalParams.deviceId)).getData();
        assertEquals(before + 1, Integer.parseInt(onServer.getLikecount()));
        assertEquals(1, onServer.getIsLiked());
    }

    @Test
    public void followFromTheRecommendedBarBringsThatUsersPostsIntoTheFollowTab() throws Exception {
        TestServer.signIn("13800000002");
        open();
        // Index 0 is the follow tab; openTab waits for its homeListType of "10".
        HomeListFragment follow = openTab(0);
        RecyclerView bar = follow.getView().findViewById(R.id.recommend_user_list);
        // Waits until the recommended bar has items and its first holder is bound, so the follow
        // button can be tapped.
        waitUntil(() -> bar.getAdapter().getItemCount() > 0 && bar.findViewHolderForAdapterPosition(0) != null);
        assertEquals(View.VISIBLE, follow.getView().findViewById(R.id.ll_recommend).getVisibility());
        List<String> before = ids(follow, 1, follow.getFeedAdapter().getItemCount());
        // The signed-in user's follow tab starts with these three posts.
        assertEquals(Arrays.asList("109", "105", "102"), before);

        // The first user offered is 猫小姐 (id 3), whose latest post is 111.
        bar.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_select).performClick();
        waitUntil(() -> StubServer.log().stream().anyMatch(line -> line.startsWith("POST /user/follow ")));
        home.getView().findViewById(R.id.iv_refresh).performClick();
        // The refresh is what brings the followed user's post to the top.
        waitUntil(() -> "111".equals(follow.getFeedAdapter().getFeedItem(1).getId()));

        assertEquals("3", follow.getFeedAdapter().getFeedItem(1).getUserInfo().getId());
        // The posts shown before sit unchanged below the new one.
        assertEquals(before, ids(follow, 2, follow.getFeedAdapter().getItemCount()));
    }

    @Test
    public void theFirstVisibleVideoRowPlaysInTheRowWithItsCoversAndThePlayIsCounted() {
        // Autoplay allowed, on wifi (so the error cover's mobile-network hint stays away).
        PlayVideoHelper.getInstance().setAutoPlay(true);
        // A connected wifi network is set on the shadow connectivity manager before the list
        // opens.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        HomeListFragment list = open();
        // 109 is the first video of the page; the framework player's shadow decodes its file: it
        // lasts 10 s and takes 3 s to prepare.
        FeedListBean.VideoInfo video = list.getFeedAdapter().getFeedItem(4).getVideos().get(0);
        // Position 4 carries post 109, the video whose URL gets media info below.
        assertEquals("109", list.getFeedAdapter().getFeedItem(4).getId());
        // The shadow media player takes 3000 ms to prepare and plays for 10000 ms.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10_000, 3_000);
        // Rendering starts 100 ms into playback.
        info.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // The info is registered under the video URL, so the player built for this row picks it
        // up.
        ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(video.getVideourl()), info);

        // The user scrolls the video row up to the top of the list and lets go.
        RecyclerView recyclerView = list.getRecyclerView();
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(4, 100);
        // The jump followed by a short smooth scroll ends in a scroll that settles, which is when
        // the play logic picks a row.
        settle();
        recyclerView.smoothScrollBy(0, 100);
        settle();

        FeedListAdapter.FeedViewHolder holder = (FeedListAdapter.FeedViewHolder) recyclerView.findViewHolderForAdapterPosition(4);
        // The play logic records row 4 as the one playing.
        assertEquals(4, list.getFeedAdapter().getVideoPlayLogic().getPlayingPosition());
        // The loading cover (in the row) shows while it prepares for more than 2 s.
        idle(2_300);
        // The cover has to sit inside the row's layoutContainer, not elsewhere on screen.
        assertTrue(isInside(cover(LoadingCover.class), holder.layoutContainer));
        assertEquals(View.VISIBLE, cover(LoadingCover.class).getVisibility());

        // 2300 + 1000 = 3300 ms passes the 3000 ms preparation, giving player state 3.
        idle(1_000);
        assertEquals(3, AssistPlayer.getInstance().getState());
        assertEquals(View.GONE, cover(LoadingCover.class).getVisibility());

        // At the end the home screen stops the player; the complete cover offers replay and share.
        idle(10_000);
        // 10000 ms more passes the 10000 ms length, giving state 5 and the complete cover.
        assertEquals(5, AssistPlayer.getInstance().getState());
        View complete = cover(CompleteCover.class);
        assertEquals(View.VISIBLE, complete.getVisibility());
        assertEquals(View.VISIBLE, complete.findViewById(R.id.layout_share).getVisibility());
        complete.findViewById(R.id.iv_replay_btn).performClick();
        // 3100 ms again covers the 3000 ms preparation of the replay.
        idle(3_100);
        assertEquals(3, AssistPlayer.getInstance().getState());
        assertEquals(View.GONE, complete.getVisibility());
        // The autoplay was reported once: the server counts one more play of the video.
        waitUntil(() -> StubServer.log().stream().anyMatch(line -> line.startsWith("POST /feed/play ")));
        // The server count is compared with the value in the row's bean, one higher after a single
        // reported play.
        FeedListBean onServer = call(api.getDetailData("109", "0", GlobalParams.deviceId)).getData();
        assertEquals(Integer.parseInt(video.getPlaytimes()) + 1, Integer.parseInt(onServer.getVideos().get(0).getPlaytimes()));
    }

    @Test
    public void aFailedPageKeepsTheListAndShowsTheNetworkError() {
        HomeListFragment list = open();
        List<String> shown = ids(list, 1, list.getFeedAdapter().getItemCount());
        // With the server stopped, the next page request fails.
        StubServer.stop();

        scrollToEnd(list);
        waitUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(StringUtils.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // The failed request leaves the rows already shown untouched.
        assertEquals(shown, ids(list, 1, list.getFeedAdapter().getItemCount()));
    }

    @Test
    public void followTabOfAUserWhoFollowsNobodyOffersOtherUsersPostsToFollow() throws Exception {
        TestServer.signIn("13800000003");
        open();
        HomeListFragment follow = openTab(0);

        // Waits for a real post at position 1, not only an item count.
        waitUntil(() -> follow.getFeedAdapter().getItemCount() > 2 && follow.getFeedAdapter().getFeedItem(1).getId() != null);
        assertEquals("关注更多有趣的人", text(follow, 1, R.id.tv_follow_tip));
        assertEquals(View.VISIBLE, row(follow, 1).findViewById(R.id.tv_attention_btn).getVisibility());
        assertEquals("关注", text(follow, 1, R.id.tv_attention_btn));
        // The offered post is not from the user with id 3.
        assertNotEquals("3", follow.getFeedAdapter().getFeedItem(1).getUserInfo().getId());
    }

    @Test
    public void checkInIconOpensTheCheckInPage() throws Exception {
        TestServer.signIn("13800000002");
        open();
        // Drains every start made while opening, so the next intent read belongs to the tap.
        while (shadowOf(host.get()).getNextStartedActivity() != null) {
            // what the start opened before the tap
        }

        home.getView().findViewById(R.id.iv_sign_in).performClick();

        Intent next = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(GetIntegralActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Shows the home tab in an activity and waits for the list of the default tab. */
    private HomeListFragment open() {
        // setup runs the full start, resume and visible sequence of HomeNewActivity.
        host = Robolectric.buildActivity(HomeNewActivity.class).setup();
        home = host.get().homeFragment;
        // The pager adapter has no current page until the first one attaches.
        waitUntil(() -> home.adapter.getCurrentFragment() != null);
        HomeListFragment list = (HomeListFragment) home.adapter.getCurrentFragment();
        // More than two items with an id at position 1 means the first page arrived, not only
        // placeholder rows.
        waitUntil(() -> list.getFeedAdapter().getItemCount() > 2 && list.getFeedAdapter().getFeedItem(1).getId() != null);
        return list;
    }

    /** Taps the title of tab index and answers its list once it has loaded. */
    private HomeListFragment openTab(int index) {
        // The click goes to the title's parent view, which receives the tab tap.
        TextView title = home.getView().<com.flyco.tablayout.SlidingTabLayout>findViewById(R.id.tl_tab_layout).getTitleView(index);
        ((View) title.getParent()).performClick();
        waitUntil(() -> home.adapter.getCurrentFragment() instanceof HomeListFragment
                && "10".equals(((HomeListFragment) home.adapter.getCurrentFragment()).homeListType));
        HomeListFragment list = (HomeListFragment) home.adapter.getCurrentFragment();
        // A category other than -1 at position 1 marks that the follow tab has loaded its content.
        waitUntil(() -> list.getFeedAdapter().getItemCount() >= 2 && list.getFeedAdapter().getFeedItem(1).getCategory() != -1);
        return list;
    }

    private static void scrollToEnd(HomeListFragment list) {
        // Scrolls to the last index, count minus one.
        list.getRecyclerView().scrollToPosition(list.getFeedAdapter().getItemCount() - 1);
        settle();
    }

    private static View cover(Class<? extends BaseCover> type) {
        // Covers are found among the receivers of the shared player's group, so the result follows
        // whatever row is attached at the time.
        for (BaseReceiver receiver : AssistPlayer.getInstance().getReceiverGroup().getReceivers()) {
            if (type.isInstance(receiver)) {
                return ((BaseCover) receiver).getView();
            }
        }
        // Fails the test when the player holds no cover of that type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static boolean isInside(View view, View group) {
        // Walks up the parent chain from the view; a match at any level answers true.
        for (Object parent = view.getParent(); parent != null; parent = ((View) parent).getParent()) {
            if (parent == group) {
                return true;
            }
            // The chain ends at a parent that is not a View, such as the view root, which answers
            // false.
            if (!(parent instanceof View)) {
                return false;
            }
        }
        return false;
    }

    private static void idle(long millis) {
        // idleFor advances the paused main looper's clock and runs everything due up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<String> ids(HomeListFragment list, int from, int to) {
        List<String> ids = new ArrayList<>();
        // from is included and to excluded, so the count is to minus from.
        for (int i = from; i < to; i++) {
            ids.add(list.getFeedAdapter().getFeedItem(i).getId());
        }
        return ids;
    }

    private static View row(HomeListFragment list, int position) {
        RecyclerView recyclerView = list.getRecyclerView();
        // Scrolling and settling bind a holder for the position; without that
        // findViewHolderForAdapterPosition could answer null.
        recyclerView.scrollToPosition(position);
        settle();
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(HomeListFragment list, int position, int viewId) {
        return ((TextView) row(list, position).findViewById(viewId)).getText().toString();
    }

    private String publish(UserInfo user, String content) {
        // A code of 1 is taken as a successful publish.
        assertEquals(1, call(api.publishFeed(user.getId(), content, "", "", "0", "", "0")).getCode());
        // The post id is the first item of this user's list returned right after publishing.
        return call(api.getPublishAndPraise(user.getId(), "20", "0", "1")).getData().getData().get(0).getId();
    }
}
