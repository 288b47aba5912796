/*
 * Robolectric tests for HomeListActivity with TestServer started. One test taps the post button
 * and checks that the next started activity is PublishActivity. The other switches the pager to
 * the second tab and waits for its HomeListFragment to fill. Each test tears the activity down
 * through pause, stop and destroy at the end.
 */
package com.elnevan.kupi.ui.home;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.ViewPagerFragmentAdapter;
import com.elnevan.kupi.ui.home.fragment.home.HomeListFragment;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.ui.publish.PublishActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.elnevan.kupi.testing.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older home screen (nothing in the app opens it): its tabs list posts, and its post button
 * opens publishing.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeListActivityTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    @Test
    public void postButtonOpensPublish() throws Exception {
        TestServer.start();
        ActivityController<HomeListActivity> home = Robolectric.buildActivity(HomeListActivity.class).setup();

        home.get().findViewById(R.id.iv_post).performClick();

        // Robolectric only records the started intent here, so PublishActivity itself is not
        // created.
        assertEquals(PublishActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        home.pause().stop().destroy();
    }

    @Test
    public void theVideoTabListsVideoPosts() throws Exception {
        TestServer.start();
        ActivityController<HomeListActivity> home = Robolectric.buildActivity(HomeListActivity.class).setup();
        // Three tabs are expected, and index 1 is the one switched to next.
        assertEquals(3, home.get().<TabLayout>findViewById(R.id.id_home_tab_tl).getTabCount());

        ViewPager pager = home.get().findViewById(R.id.id_home_vp);
        pager.setCurrentItem(1);
        ViewPagerFragmentAdapter tabs = (ViewPagerFragmentAdapter) pager.getAdapter();
        // getCurrentFragment can be null until the pager has set its page, so it is checked before
        // the cast.
        waitUntil(() -> tabs.getCurrentFragment() != null
                && ((HomeListFragment) tabs.getCurrentFragment()).getFeedAdapter().getItemCount() > 2);
        HomeListFragment videos = (HomeListFragment) tabs.getCurrentFragment();
        assertEquals("1", videos.homeListType);
        // Item 1 of this tab's list is post 109, the video post also used by the slide detail
        // tests.
        assertEquals("109", videos.getFeedAdapter().getFeedItem(1).getId());
        // The activity is closed here so it does not carry into the next test.
        home.pause().stop().destroy();
    }
}
