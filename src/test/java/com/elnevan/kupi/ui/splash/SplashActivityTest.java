package com.elnevan.kupi.ui.splash;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.elnevan.kupi.bean.InitInfo;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.ui.home.HomeNewActivity;
import com.elnevan.kupi.ui.home.fragment.home.HomeListFragment;
import com.elnevan.kupi.utils.Preferences;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.elnevan.kupi.testing.TestServer.await;
import static com.elnevan.kupi.testing.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch: the splash screen with each opening-ad setting of the cached start config (the ad
 * stand-ins have no ad) ends on the home screen with the seeded feed; the config it fetches is
 * cached for the next launch.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        TestServer.start();
    }

    @Test
    public void withoutAdTheOwnPictureStaysTwoSecondsThenHomeShowsTheFeed() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        idleFor(1900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idleFor(100);

        assertEquals(Arrays.asList("112", "111", "110"), firstPosts(home(splash)));
    }

    @Test
    public void tencentAdWithNoAdEndsOnHomeWithTheFeed() {
        cacheAdConfig("tencentOpenScreenDisplay");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // "No ad" still keeps the splash up for 2 s in all.
        idleFor(2000);

        assertEquals(Arrays.asList("112", "111", "110"), firstPosts(home(splash)));
    }

    @Test
    public void csjAdWithNoAdOpensHomeAtOnceWithTheFeed() {
        cacheAdConfig("csjOpenScreenDisplay");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("112", "111", "110"), firstPosts(home(splash)));
    }

    @Test
    public void theFetchedConfigIsCachedAndTheNextLaunchUsesIt() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> Preferences.getObject("publish_init_cache", InitInfo.class) != null);

        InitInfo onServer = call(ServiceGenerator.getApiService().init()).getData();
        assertEquals(new Gson().toJson(onServer), new Gson().toJson(Preferences.getObject("publish_init_cache", InitInfo.class)));
        // This launch had nothing cached, so it left the refresh-count setting alone.
        assertFalse(Preferences.getBoolean("is_show_refresh_count", false));

        Robolectric.buildActivity(SplashActivity.class).setup();

        // The next one reads the cached config: shown on the first launch after install ("0").
        assertEquals("0", onServer.getRefreshDisplayOnInstalled());
        assertTrue(Preferences.getBoolean("is_show_refresh_count", false));
        assertFalse(Preferences.getBoolean("first_launch", true));
    }

    /** The server's start config with one opening-ad flag on, cached as an earlier launch left it. */
    private static void cacheAdConfig(String flag) {
        String json = new Gson().toJson(call(ServiceGenerator.getApiService().init()).getData());
        Preferences.putObject("publish_init_cache", new Gson().fromJson(json.replace("\"" + flag + "\":0", "\"" + flag + "\":1"), InitInfo.class));
    }

    /** The home screen the splash opened (and the splash closed). */
    private HomeNewActivity home(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeNewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(HomeNewActivity.class, next).setup().get();
    }

    private static List<String> firstPosts(HomeNewActivity home) {
        await(() -> home.homeFragment.adapter != null && home.homeFragment.adapter.getCurrentFragment() != null);
        HomeListFragment list = (HomeListFragment) home.homeFragment.adapter.getCurrentFragment();
        await(() -> list.getFeedAdapter() != null && list.getFeedAdapter().getItemCount() > 3
                && list.getFeedAdapter().getFeedItem(1).getId() != null);
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            ids.add(list.getFeedAdapter().getFeedItem(i).getId());
        }
        return ids;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
