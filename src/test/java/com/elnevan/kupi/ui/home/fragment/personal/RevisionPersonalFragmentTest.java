/*
 * Exercises the signed-in user's own profile tab under Robolectric against the local server that
 * TestServer starts. Each test signs in a seeded phone number, builds the tab or its host
 * activity, acts through real view clicks, and then polls with waitUntil until the asynchronous
 * answers reach the views. Results are checked in three places: the views, what the server returns
 * through ApiService, and local storage in Preferences and PersonCacheUtil. The fields home and me
 * are set only by openMeTab, so a test reads them only after calling it.
 */
package com.elnevan.kupi.ui.home.fragment.personal;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.network.ApiService;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.ui.home.HomeNewActivity;
import com.elnevan.kupi.ui.personal.center.PersonalCenterActivity;
import com.elnevan.kupi.ui.personal.modify.EditProfileActivity;
import com.elnevan.kupi.utils.Preferences;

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

import static com.elnevan.kupi.testing.TestServer.call;
import static com.elnevan.kupi.testing.TestServer.settle;
import static com.elnevan.kupi.testing.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "me" tab (RevisionPersonalFragment, added under the tag HomeNewActivity gives it) with
 * edit profile, its offline cache, and its header reloaded when the tab is selected again.
 */
@RunWith(RobolectricTestRunner.class)
public class RevisionPersonalFragmentTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    /**
     * Client from ServiceGenerator, used to read the server's state directly rather than through
     * the screens under test.
     */
    private ApiService api;
    private FragmentActivity home;
    /**
     * Null in the test that builds HomeNewActivity itself instead of calling openMeTab.
     */
    private RevisionPersonalFragment me;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        api = ServiceGenerator.getApiService();
    }

    @After
    public void tearDown() throws Exception {
        TestServer.start();
    }

    @Test
    public void anEditedNicknameIsSavedOnTheServerAndShowsInTheMeTab() throws Exception {
        // Sign-in comes before openMeTab so the tab is built for this user.
        TestServer.signIn("13800000003");
        openMeTab();
        TextView nickname = me.getView().findViewById(R.id.tv_nickname);
        assertEquals("猫小姐", nickname.getText().toString());

        // Robolectric only records the intent the edit button starts, so the editor is built by
        // hand from that recorded intent.
        me.getView().findViewById(R.id.iv_edit_btn).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
        EditText field = editor.findViewById(R.id.et_edit_nickname);
        assertEquals("猫小姐", field.getText().toString());
        field.setText("喵星人");
        editor.findViewById(R.id.tv_save).performClick();
        // Waiting for the editor to finish keeps the server and local checks below from racing the
        // save request.
        waitUntil(editor::isFinishing);

        // The new nickname is checked on the server for user "3", in the user stored by
        // Preferences, and in the nickname view already on screen, which changes without reopening
        // the tab.
        assertEquals("喵星人", call(api.getUserInfo("3")).getData().getNickname());
        assertEquals("喵星人", Preferences.getUserInfo().getNickname());
        assertEquals("喵星人", nickname.getText().toString());
        // The stored user keeps signing requests in.
        assertEquals(1, call(api.getUserCounts("1")).getData().getTargetFollowCurrent());
    }

    @Test
    public void onlyTheSignedInUsersOwnTabsAreCached() throws Exception {
        TestServer.signIn("13800000005");
        openMeTab();
        RecyclerView posts = me.getView().findViewById(R.id.recycler_personal_publish);
        // The cache is read only once both posts are listed, with the newer id 107 ahead of 101.
        waitUntil(() -> posts.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("107", "101"), ids(PersonCacheUtil.getPersonCache().getPublishBean().getData()));

        // Another user's profile (id "2") uses the same publish list id and loads three posts; the
        // check below shows they did not replace the signed-in user's two cached posts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class);
        intent.putExtra("USER_INFO", call(api.getUserInfo("2")).getData());
        PersonalCenterActivity other = Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().get();
        RecyclerView otherPosts = other.findViewById(R.id.recycler_personal_publish);
        waitUntil(() -> otherPosts.getAdapter().getItemCount() == 3);

        assertEquals(Arrays.asList("107", "101"), ids(PersonCacheUtil.getPersonCache().getPublishBean().getData()));
    }

    @Test
    public void theMeTabShowsAFollowMadeOnAProfileWhenItIsSelectedAgain() throws Exception {
        TestServer.signIn("13800000005");
        // The real HomeNewActivity is needed here, because the reload comes from its tab
        // switching, which openMeTab's bare host does not have.
        HomeNewActivity host = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        host.findViewById(R.id.ll_person_tab).performClick();
        // The tab's views exist only after the tab is selected, so the lookup is polled until the
        // count view is found.
        waitUntil(() -> host.findViewById(R.id.tv_attention_count) != null);
        TextView following = host.findViewById(R.id.tv_attention_count);
        waitUntil(() -> "0".equals(following.getText().toString()));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class);
        intent.putExtra("USER_INFO", call(api.getUserInfo("2")).getData());
        PersonalCenterActivity profile = Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().get();
        View follow = profile.findViewById(R.id.ll_follow);
        waitUntil(() -> follow.getVisibility() == View.VISIBLE);
        follow.performClick();
        // The server's count is polled, not the profile's view, so the follow is known to be
        // stored before the tab is selected again.
        waitUntil(() -> call(api.getUserCounts("2")).getData().getCurrentFollowTarget() == 1);

        // Leaving the tab and selecting it again is what makes the header reload, moving the count
        // from "0" to "1".
        host.findViewById(R.id.ll_home_tab).performClick();
        host.findViewById(R.id.ll_person_tab).performClick();
        waitUntil(() -> "1".equals(following.getText().toString()));
    }

    /** The "me" tab as HomeNewActivity shows it. */
    private void openMeTab() {
        // A plain FragmentActivity hosts the fragment under the tag HomeNewActivity uses;
        // commitNow creates the view at once and settle runs the posted work before any lookup.
        home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        me = new RevisionPersonalFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me, "tag_personal").commitNow();
        settle();
    }

    /**
     * Keeps the feeds' order, so the comparisons also check the order of the ids.
     */
    private static List<String> ids(List<FeedListBean> feeds) {
        List<String> ids = new ArrayList<>();
        for (FeedListBean feed : feeds) {
            ids.add(feed.getId());
        }
        return ids;
    }
}
