/*
 * Robolectric tests of NewsFragment hosted alone in a plain FragmentActivity, checking unread
 * counts, the comment list and the pages its rows open. The test registers itself on EventBus
 * while the fragment runs, collecting BaseEvents so reducedBy can read the red-dot event. logStart
 * marks where this test's part of the StubServer log begins, and requests counts matching lines
 * after it. The last test runs the full home screen and posts a comment with the JDK HTTP client,
 * so only the server's websocket can tell the app about it.
 */
package com.elnevan.kupi.ui.home.fragment.news;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.stubserver.StubServer;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.ui.home.HomeNewActivity;
import com.elnevan.kupi.ui.news.announcement.AnnouncementActivity;
import com.elnevan.kupi.ui.news.userlist.UserlistActivity;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import static com.elnevan.kupi.testing.TestServer.call;
import static com.elnevan.kupi.testing.TestServer.settle;
import static com.elnevan.kupi.testing.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The news tab: unread counts that new announcements and comments raise and reading clears, the
 * received comments and who left them, and the home badge that the server's websocket message
 * updates.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    private FragmentActivity host;
    private NewsFragment news;
    private final List<BaseEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Saved before anything runs so requests and the websocket check skip lines from earlier
        // tests.
        logStart = StubServer.log().size();
    }

    @After
    public void tearDown() {
        // Only open registers, and not every test calls open, so the check keeps unregister from
        // running unpaired.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBusUtils.unregister(this);
        }
    }

    @Test
    public void aNewAnnouncementRaisesTheCountAndReadingTheListClearsIt() throws Exception {
        TestServer.signIn("13800000001");
        // Setting the last read time to now makes every announcement seeded so far count as read,
        // so the count starts hidden.
        Preferences.putString("lastReadAnnounceDatetime", String.valueOf(System.currentTimeMillis()));
        open();
        TextView count = news.getView().findViewById(R.id.tv_announcement_num);
        assertEquals(View.GONE, count.getVisibility());

        // The new announcement is newer than the stored read time, so it should count as one
        // unread.
        StubServer.announce("夜间模式上线啦");
        // Hiding and showing the fragment makes it ask the server again.
        showTabAgain();
        waitUntil(() -> "1".equals(count.getText().toString()));
        assertEquals("夜间模式上线啦", ((TextView) news.getView().findViewById(R.id.tv_announcement_content)).getText().toString());

        news.getView().findViewById(R.id.rl_announcement).performClick();
        assertEquals(View.GONE, count.getVisibility());
        // Reading the list posts one red-dot reduce event carrying 1.
        assertEquals(Integer.valueOf(1), reducedBy());
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals("announcement", opened.getStringExtra("TYPE_NEW_PAGE"));
        AnnouncementActivity list = Robolectric.buildActivity(AnnouncementActivity.class, opened).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The announcement page lists four rows, with the new one first.
        waitUntil(() -> rows.getAdapter().getItemCount() == 4);
        assertEquals("夜间模式上线啦", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString());

        // A baseline of status requests, so the wait below knows when the tab asked again after
        // reading.
        long asked = requests("GET /message/status");
        showTabAgain();
        waitUntil(() -> requests("GET /message/status") > asked);
        assertEquals(View.GONE, count.getVisibility());
    }

    @Test
    public void theCommentListShowsACommentAnotherUserLeftOnTheUsersPost() throws Exception {
        TestServer.signIn("13800000002");
        // Signed in as the other user, who comments on post 109.
        call(ServiceGenerator.getApiService().addComment("1", "2", "拍得真好看", "", "", "109", "", 0, ""));
        TestServer.signIn("13800000001");
        // A read time one minute back leaves the new comment unread.
        Preferences.putString("lastReadCommentMsgDatetime", String.valueOf(System.currentTimeMillis() - 60_000));
        open();
        TextView count = news.getView().findViewById(R.id.tv_comment_msg_num);
        waitUntil(() -> "1".equals(count.getText().toString()));

        news.getView().findViewById(R.id.rl_comment_msg).performClick();
        // settle lets the comment list load and bind its first row.
        settle();
        assertEquals(View.GONE, count.getVisibility());
        RecyclerView rows = news.getView().findViewById(R.id.recyclerView);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("阿北", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("评论了你：拍得真好看", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("海边的日落，配上海浪声", ((TextView) row.findViewById(R.id.tv_feed)).getText().toString());

        // who commented: the user list of the message, with the follow button
        row.performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(UserlistActivity.class.getName(), opened.getComponent().getClassName());
        UserlistActivity users = Robolectric.buildActivity(UserlistActivity.class, opened).setup().visible().get();
        RecyclerView userRows = users.findViewById(R.id.recyclerView);
        waitUntil(() -> userRows.getAdapter().getItemCount() > 0 && userRows.findViewHolderForAdapterPosition(0) != null);
        assertEquals("阿北", ((TextView) userRows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void aCommentOnTheUsersPostReachesTheHomeBadgeOverTheWebsocket() throws Exception {
        // The other user signs in first so its token can be used later; the second sign-in makes
        // user 1 the one at home.
        UserInfo other = TestServer.signIn("13800000002");
        TestServer.signIn("13800000001");
        ActivityController<HomeNewActivity> home = Robolectric.buildActivity(HomeNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeNewActivity.class)).setup();
        TextView badge = home.get().findViewById(R.id.tv_tag_news);
        // Waits for both the badge and the websocket log line of this test, so the comment below
        // is sent to an open socket.
        waitUntil(() -> badge.getVisibility() == View.VISIBLE
                && StubServer.log().stream().skip(logStart).anyMatch("websocket open for user 1"::equals));
        // The badge value before the comment is the baseline for the expected increase.
        int unread = Integer.parseInt(badge.getText().toString());

        // the other user comments on 小酷's post; nothing but the websocket tells the home screen
        HttpRequest comment = HttpRequest.newBuilder(URI.create(RuntimeEnvironment.getApplication().getString(R.string.BASE_URL) + "comment/add"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("token", other.getToken())
                .POST(HttpRequest.BodyPublishers.ofString("target=1&feedId=109&content=" + URLEncoder.encode("好美", "UTF-8")))
                .build();
        // The comment goes straight to the server through the JDK client with the other user's
        // token, bypassing the app's network code.
        HttpClient.newHttpClient().send(comment, HttpResponse.BodyHandlers.ofString());

        // The badge has to grow by one, pushed over the websocket.
        waitUntil(() -> String.valueOf(unread + 1).equals(badge.getText().toString()));
        home.pause().stop().destroy();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(BaseEvent event) {
        // Collects every event posted while registered, in the order received.
        events.add(event);
    }

    private void open() {
        // A plain FragmentActivity hosts the fragment without the home screen around it.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        news = new NewsFragment();
        // Registered before the fragment is added, so events from its first load are caught too.
        EventBusUtils.register(this);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, news).commitNow();
        // The first status request marks that the fragment has started loading its counts.
        waitUntil(() -> requests("GET /message/status") >= 1);
    }

    /** The user goes to another tab and back to this one. */
    private void showTabAgain() {
        // Each step is committed at once so the fragment sees its hidden state change before it is
        // shown again.
        host.getSupportFragmentManager().beginTransaction().hide(news).commitNow();
        host.getSupportFragmentManager().beginTransaction().show(news).commitNow();
    }

    private Integer reducedBy() {
        settle();
        // findFirst().get() throws NoSuchElementException when no reduce event came in, failing
        // the test.
        return (Integer) events.stream().filter(e -> "TYPE_REDUCE_RED_DOT".equals(e.type)).findFirst().get().data;
    }

    private static long requests(String prefix) {
        // The space after the prefix keeps a longer path that begins the same way from being
        // counted.
        return StubServer.log().stream().skip(logStart).filter(line -> line.startsWith(prefix + " ")).count();
    }

    /**
     * Static because requests is static; setUp resets it for each test.
     */
    private static int logStart;
}
