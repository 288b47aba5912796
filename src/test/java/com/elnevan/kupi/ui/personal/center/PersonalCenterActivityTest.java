/*
 * Drives PersonalCenterActivity against TestServer's seeded users and posts. Each test opens the
 * page with a UserInfo fetched through the API or returned by signIn, then waits with waitUntil
 * for the page's asynchronous loads. A follow or a collect is checked on screen and then again
 * through the same ApiService. The row helper scrolls to a position and settles before it reads
 * the view holder, because rows that were never laid out have none.
 */
package com.elnevan.kupi.ui.personal.center;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.network.ApiService;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.stubserver.StubServer;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.ui.personal.center.followfans.FollowFansActivity;
import com.elnevan.kupi.ui.personal.center.publish.PublishAdapter;
import com.flyco.tablayout.SlidingTabLayout;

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
import static org.robolectric.Shadows.shadowOf;

/**
 * A user's profile (PersonalCenterActivity, opened with the USER_INFO its callers send) against
 * the stand-in server: another user's posts tab, following from a profile, and the user's own
 * collection tab.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    private ApiService api;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // api is fetched again in every setUp, after TestServer.start.
        api = ServiceGenerator.getApiService();
    }

    @After
    public void tearDown() throws Exception {
        TestServer.start();
    }

    @Test
    public void aSeededUsersProfileShowsTheirPostsOnly() {
        PersonalCenterActivity page = open(call(api.getUserInfo("2")).getData());
        RecyclerView posts = page.findViewById(R.id.recycler_personal_publish);
        // User 2 is seeded with three posts, so the test waits until all three are in the adapter.
        waitUntil(() -> posts.getAdapter().getItemCount() == 3);

        assertEquals("阿北", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // Another user's profile has no collection tab.
        assertEquals(3, ((SlidingTabLayout) page.findViewById(R.id.tl_tab_layout)).getTabCount());
        PublishAdapter adapter = (PublishAdapter) posts.getAdapter();
        List<String> ids = new ArrayList<>();
        // authorShown reads each row, whichever layout the row uses, so every post is checked to
        // show user 2 as its author.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getFeed(i).getId());
            assertEquals("阿北", authorShown(posts, i));
        }
        // The expected order runs from the highest id to the lowest.
        assertEquals(Arrays.asList("112", "108", "103"), ids);
        // No delete on someone else's posts.
        assertEquals(View.GONE, row(posts, 0).findViewById(R.id.iv_delete_icon).getVisibility());
    }

    @Test
    public void followFromAProfileReachesTheServerAndShowsInTheFollowList() throws Exception {
        // 吃货小满 follows nobody yet; 阿北 has one fan.
        UserInfo me = TestServer.signIn("13800000005");
        PersonalCenterActivity page = open(call(api.getUserInfo("2")).getData());
        View follow = page.findViewById(R.id.ll_follow);
        // The follow view is not visible at once, so the test waits for it before clicking.
        waitUntil(() -> follow.getVisibility() == View.VISIBLE);

        follow.performClick();
        // The fans count goes from the seeded 1 to 2 once the follow request completes, which
        // happens asynchronously.
        waitUntil(() -> "2".equals(text(page, R.id.tv_fans_count)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_be_attention).getVisibility());
        // The server confirms the follow: user 2's counts, fetched as the signed-in user, report a
        // current follow target of 1.
        assertEquals(1, call(api.getUserCounts("2")).getData().getCurrentFollowTarget());

        // My own profile opens my follow list, which now lists 阿北.
        PersonalCenterActivity mine = open(me);
        mine.findViewById(R.id.ll_attention).performClick();
        // The started intent is only recorded, not launched, so the test builds FollowFansActivity
        // from it by hand.
        Intent list = shadowOf(mine).getNextStartedActivity();
        assertEquals("5", list.getStringExtra("USER_ID"));
        // FORM_ID "TYPE_FOLLOW" asks for the follow list, while SettingActivityTest uses
        // "TYPE_FANS" for fans.
        assertEquals("TYPE_FOLLOW", list.getStringExtra("FORM_ID"));
        FollowFansActivity follows = Robolectric.buildActivity(FollowFansActivity.class, list).setup().get();
        RecyclerView users = follows.findViewById(R.id.recyclerView);
        waitUntil(() -> users.getAdapter().getItemCount() == 1);
        assertEquals("阿北", ((TextView) row(users, 0).findViewById(R.id.tvName)).getText().toString());
        // The row's follow label shows the already-followed state for a user the viewer follows.
        assertEquals("已关注", ((TextView) row(users, 0).findViewById(R.id.tvFollow)).getText().toString());
    }

    @Test
    public void aGuestFollowingIsSentToSignInAndNothingIsStored() {
        // No one is signed in here, because setUp only starts the server.
        PersonalCenterActivity page = open(call(api.getUserInfo("2")).getData());
        View follow = page.findViewById(R.id.ll_follow);
        waitUntil(() -> follow.getVisibility() == View.VISIBLE);

        follow.performClick();
        // settle() runs the work the click posted, so the next-started-activity check sees it.
        settle();

        // A guest's follow starts the sign-in screen, compared by class name.
        assertEquals("com.elnevan.kupi.ui.login.LoginSignUpActivity",
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The follower count stays "1" (a String here), so nothing was stored for the guest.
        assertEquals("1", call(api.getUserCounts("2")).getData().getFollowerCount());
    }

    @Test
    public void aCollectedChainShowsInMyCollectionTab() throws Exception {
        UserInfo me = TestServer.signIn("13800000005");
        // A code of 1 is what the test takes as a successful collect of post 108.
        assertEquals(1, call(api.collectFeed("108")).getCode());
        PersonalCenterActivity page = open(me);
        RecyclerView collected = page.findViewById(R.id.recycler_personal_collection);
        // The collection list may have no adapter until its tab loads, so the null check comes
        // first.
        waitUntil(() -> collected.getAdapter() != null && collected.getAdapter().getItemCount() == 1);

        // Post 108 is a chain, so its row uses the chain layout's nickname and title views.
        View chain = row(collected, 0);
        assertEquals("阿北", ((TextView) chain.findViewById(R.id.tv_chains_user_nickname)).getText().toString());
        assertEquals("家乡美食接龙", ((TextView) chain.findViewById(R.id.tv_chains_title)).getText().toString());
    }

    private static PersonalCenterActivity open(UserInfo user) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PersonalCenterActivity.class);
        intent.putExtra("USER_INFO", user);
        PersonalCenterActivity page = Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().get();
        // settle() runs the page's queued main-looper work before it is returned, so callers start
        // from a loaded page.
        settle();
        return page;
    }

    /** The nickname a posts row shows (chains rows have their own view). */
    private static String authorShown(RecyclerView list, int position) {
        View row = row(list, position);
        TextView name = row.findViewById(R.id.tv_user_nickname);
        // Posts rows have tv_user_nickname and chain rows have tv_chains_user_nickname; a row with
        // neither would throw on the null.
        if (name == null) {
            name = row.findViewById(R.id.tv_chains_user_nickname);
        }
        return name.getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // A view holder exists only for a laid-out row, so the list scrolls to the position and
        // settles first; otherwise findViewHolderForAdapterPosition returns null and itemView
        // throws.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean logged(String prefix) {
        return StubServer.log().stream().anyMatch(line -> line.startsWith(prefix));
    }
}
