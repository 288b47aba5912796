/*
 * Runs the settings screen under Robolectric against TestServer. The tests build SettingActivity
 * again after changing something, so each check reads back what an earlier instance stored rather
 * than what a view still shows. The cache test fills the app cache directory and the publish cache
 * first, then checks that one click empties both and resets the size label. The switch tests
 * toggle a switch, rebuild the screen to see the choice kept, then open another screen that acts
 * on it. Sign out passes through a confirm dialog before the stored user is checked.
 */
package com.elnevan.kupi.ui.personal;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;
import android.widget.TextView;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.PublishBean;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.ui.home.fragment.personal.PersonCacheUtil;
import com.elnevan.kupi.ui.home.fragment.personal.publish.PublishFragment;
import com.elnevan.kupi.ui.personal.center.PersonalCenterActivity;
import com.elnevan.kupi.ui.personal.center.followfans.FollowFansActivity;
import com.elnevan.kupi.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.elnevan.kupi.testing.TestServer.call;
import static com.elnevan.kupi.testing.TestServer.settle;
import static com.elnevan.kupi.testing.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The settings screen: clearing the cache, the autoplay and night-mode switches the other screens
 * read, and sign out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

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
    public void clearingTheCacheEmptiesIt() throws Exception {
        // The file goes in the application's cache directory, the one whose size the clear-cache
        // row reports.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_cache.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 3 * 1024 * 1024 = 3,145,728 zero bytes; the label is expected to show "3M", so it
            // counts in units of 1024 * 1024 bytes.
            out.write(new byte[3 * 1024 * 1024]);
        }
        // A saved publish cache lets the test check that clearing removes the person cache as well
        // as the file.
        PersonCacheUtil.savePublishCache(new PublishBean());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The size text is on the tv_item_right child of the clear-cache row, not on the row
        // itself.
        TextView size = settings.findViewById(R.id.layout_clear_cache).findViewById(R.id.tv_item_right);
        assertEquals("3M", size.getText().toString());

        // The assertions follow with no settle or waitUntil, so clearing and the label update must
        // finish during the click.
        settings.findViewById(R.id.layout_clear_cache).performClick();

        assertEquals("0M", size.getText().toString());
        assertFalse(cached.exists());
        assertNull(PersonCacheUtil.getPersonCache());
    }

    @Test
    @Config(qualifiers = "w360dp-h1400dp")
    public void theAutoplaySwitchIsKeptAndReadByTheListPlayer() {
        // A fresh screen shows autoplay on.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch autoplay = settings.findViewById(R.id.play_video_switch);
        assertTrue(autoplay.isChecked());
        autoplay.performClick();
        // A second SettingActivity reads the switch state back, so an unchecked switch here shows
        // that the click was stored.
        Switch again = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.play_video_switch);
        assertFalse(again.isChecked());

        // 小酷's newest post is a video: the list does not start it when scrolling stops.
        PublishFragment posts = profilePosts("1");
        // -1 is the playing position when nothing plays.
        assertEquals(-1, posts.getAdapter().getPlayLogic().getPlayingPosition());

        again.performClick();
        // With autoplay back on, a newly opened profile plays position 0, its newest post.
        assertEquals(0, profilePosts("1").getAdapter().getPlayLogic().getPlayingPosition());
    }

    @Test
    public void nightModeTurnedOnDimsTheScreensThatOpenAfterIt() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((Switch) settings.findViewById(R.id.night_pattern_switch)).setChecked(true);

        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((Switch) reopened.findViewById(R.id.night_pattern_switch)).isChecked());
        // screenBrightness is a fraction of full brightness, and the zero delta requires exactly
        // 0.05 in night mode.
        assertEquals(0.05f, reopened.getWindow().getAttributes().screenBrightness, 0f);
        // FollowFansActivity needs the USER_ID and FORM_ID extras; it stands in as a screen other
        // than settings that opened after night mode was turned on.
        Intent fans = new Intent(RuntimeEnvironment.getApplication(), FollowFansActivity.class)
                .putExtra("USER_ID", "1").putExtra("FORM_ID", "TYPE_FANS");
        FollowFansActivity other = Robolectric.buildActivity(FollowFansActivity.class, fans).setup().get();
        assertEquals(0.05f, other.getWindow().getAttributes().screenBrightness, 0f);

        ((Switch) reopened.findViewById(R.id.night_pattern_switch)).setChecked(false);
        other = Robolectric.buildActivity(FollowFansActivity.class, fans).setup().get();
        // A negative screenBrightness (WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE is -1)
        // leaves the window on the system brightness, so night mode off is applied to screens
        // opened later.
        assertTrue(other.getWindow().getAttributes().screenBrightness < 0);
    }

    @Test
    public void signOutClearsTheStoredUser() throws Exception {
        // Sign-in stores a user for sign out to clear.
        TestServer.signIn("13800000001");
        PersonCacheUtil.savePublishCache(new PublishBean());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView button = settings.findViewById(R.id.tv_logout_button);
        assertEquals("退出登录", button.getText().toString());

        button.performClick();
        // The button only opens a confirmation dialog; clicking tv_ok in the latest dialog
        // confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();

        assertNull(Preferences.getUserInfo());
        // After sign out the stored user id reads "0", not null.
        assertEquals("0", Preferences.getUserId());
        // Unlike clearing the cache, sign out keeps the person cache object and clears only its
        // publish bean.
        assertNull(PersonCacheUtil.getPersonCache().getPublishBean());
        assertTrue(settings.isFinishing());
    }

    /** A user's profile, opened as its callers open it, once its posts tab settled after a scroll. */
    private static PublishFragment profilePosts(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class);
        // The USER_INFO extra is the UserInfo fetched from the server for userId, the same object
        // the page's callers pass.
        intent.putExtra("USER_INFO", call(ServiceGenerator.getApiService().getUserInfo(userId)).getData());
        // visible() attaches the window so the list is laid out and can scroll.
        PersonalCenterActivity page = Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().visible().get();
        RecyclerView list = page.findViewById(R.id.recycler_personal_publish);
        // Scrolling an empty list does nothing, so the first page of posts must be loaded before
        // the scroll.
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // A one-pixel smooth scroll makes the list scroll and then come to rest; settle() runs it
        // to idle so the play logic has made its choice before the fragment is read.
        list.smoothScrollBy(0, 1);
        settle();
        // The fragment manager holds every tab's fragment, so the posts tab is picked out by type.
        for (android.support.v4.app.Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PublishFragment) {
                return (PublishFragment) fragment;
            }
        }
        throw new AssertionError("no posts tab");
    }
}
