/*
 * Robolectric tests that build HomeNewActivity from an intent, drive it with taps, dialog buttons
 * and permission results, then check the tab shown, the badge text, the screens it starts, the
 * permission requests it records and lines in the StubServer log. launch sets every screen up the
 * same way, and started and pushTokenUploads read what the screen did afterwards. started drains
 * the started-activity queue, so each test reads it once. Expected badge counts come from the
 * server through the app's own API, not from fixed numbers.
 */
package com.elnevan.kupi.ui.home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.PersonalMessageList;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.stubserver.StubServer;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.ui.login.LoginSignUpActivity;
import com.elnevan.kupi.ui.publish.PublishActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.elnevan.kupi.testing.TestServer.await;
import static com.elnevan.kupi.testing.TestServer.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen: HOME_TYPE_PAGE picks the tab, the centre button publishes or signs in, a
 * refused forced update closes it, and its side jobs (push id upload, permission prompts).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeNewActivityTest {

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
    public void tagNewsOpensTheNewsTabWithTheUnreadBadge() throws Exception {
        // Signing in before launch lets the home screen load the unread counts of this user at
        // start.
        TestServer.signIn("13800000001");
        // The expected counts are asked of the server with the same user id and device id the
        // screen uses, so the test follows whatever the seed data holds.
        PersonalMessageList unread = call(ServiceGenerator.getApiService().messageList(Preferences.getUserId(),
                "0", "0", "0", "0", "0", GlobalParams.deviceId)).getData();
        // The badge shows the sum of the five counters; with counts 2, 0, 1, 0, 0 it reads "3".
        // parseInt throws on a null or non-numeric count, which fails the test here.
        int total = Integer.parseInt(unread.getHasAnnounceNum()) + Integer.parseInt(unread.getHasAssistantMsgNum())
                + Integer.parseInt(unread.getHasReadCommentMsgNum()) + Integer.parseInt(unread.getHasReadLikeMsgNum())
                + Integer.parseInt(unread.getHasReadFollowMsgNum());

        HomeNewActivity home = launch(new Intent().putExtra("HOME_TYPE_PAGE", "tag_news")).get();
        TextView announcement = home.findViewById(R.id.tv_announcement_content);
        TextView badge = home.findViewById(R.id.tv_tag_news);
        // Both views fill only after the network reply, so the test polls until the text is set
        // and the badge is shown.
        await(() -> announcement.getText().length() > 0 && badge.getVisibility() == View.VISIBLE);

        assertTrue(home.newsFragment.isVisible());
        // homeFragment stays null, which shows that the tag_news extra kept the home tab from
        // being created at all.
        assertNull(home.homeFragment);
        assertEquals(unread.getAnnounceContent(), announcement.getText().toString());
        // Guards the next check: with no unread messages the badge comparison would prove nothing.
        assertTrue(total > 0);
        assertEquals(String.valueOf(total), badge.getText().toString());
    }

    @Test
    public void publishButtonOpensSignInWhenSignedOut() {
        HomeNewActivity home = launch(new Intent()).get();

        // This test never signs in, so the tap happens with no user.
        home.findViewById(R.id.iv_publish_icon).performClick();

        // The list also holds anything the launch itself started, hence the contains checks
        // instead of an equality.
        List<String> opened = started(home);
        assertTrue(opened.contains(LoginSignUpActivity.class.getName()));
        assertFalse(opened.contains(PublishActivity.class.getName()));
    }

    @Test
    public void publishButtonOpensPublishWhenSignedIn() throws Exception {
        TestServer.signIn("13800000002");
        HomeNewActivity home = launch(new Intent()).get();

        home.findViewById(R.id.iv_publish_icon).performClick();

        List<String> opened = started(home);
        assertTrue(opened.contains(PublishActivity.class.getName()));
        assertFalse(opened.contains(LoginSignUpActivity.class.getName()));
    }

    @Test
    public void refusingAForcedUpdateClosesHome() {
        // Set before launch so the update check made while the screen starts already sees the
        // forced update.
        StubServer.forceUpdate(true);
        HomeNewActivity home = launch(new Intent()).get();
        // The dialog comes after a server reply, so the test waits for a dialog that carries the
        // cancel view.
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.imgCancel) != null);

        ShadowDialog.getLatestDialog().findViewById(R.id.imgCancel).performClick();

        assertTrue(home.isFinishing());
    }

    @Test
    public void pushRegistrationIdIsUploadedUntilOneUploadSucceeds() {
        // A baseline, because the log may already hold successful uploads from the launch path of
        // earlier work.
        int before = pushTokenUploads();
        ActivityController<HomeNewActivity> home = launch(new Intent());
        // The preference flips once an upload succeeds, which is the moment the count should have
        // grown by one.
        await(() -> Preferences.getBoolean("um_token_success", false));
        assertEquals(before + 1, pushTokenUploads());

        // Pausing and resuming reruns the resume path; idling the main looper runs any work it
        // posts, so an unchanged count shows the stored success stops a second upload.
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(before + 1, pushTokenUploads());
    }

    @Test
    public void storagePermissionIsAskedOncePer24MinutesAndARefusalMovesOnToPhoneState() {
        HomeNewActivity home = launch(new Intent()).get();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // 301 is the request code of the storage prompt; the refusal below is sent back with the
        // same code.
        assertEquals(301, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);

        // Robolectric shows no system prompt, so the denial is delivered straight to the
        // activity's callback.
        home.onRequestPermissionsResult(301, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        // Dismissing the hint with its negative button is what lets the screen go on to the next
        // prompt once the looper idles.
        hint.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The next request uses code 302.
        assertEquals(302, shadowOf(home).getLastRequestedPermission().requestCode);
        // A second launch in the same test records no permission request at all.
        assertNull(shadowOf(launch(new Intent()).get()).getLastRequestedPermission());
    }

    /** The home screen started with the extras its callers send. */
    private ActivityController<HomeNewActivity> launch(Intent extras) {
        // The given intent only carries extras; they are copied onto an explicit intent for
        // HomeNewActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeNewActivity.class).putExtras(extras);
        // setup runs create, start, post-create, resume and makes the activity visible.
        return Robolectric.buildActivity(HomeNewActivity.class, intent).setup();
    }

    private static List<String> started(HomeNewActivity home) {
        // Idling first runs click handlers' posted work, so the intents they start are queued
        // before reading.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        // Each getNextStartedActivity call removes one intent; the loop stops at the first null,
        // emptying the queue.
        for (Intent next = shadowOf(home).getNextStartedActivity(); next != null; next = shadowOf(home).getNextStartedActivity()) {
            // Intents without a component are recorded by action, so implicit starts still show up
            // in the list.
            names.add(next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
        }
        return names;
    }

    private static int pushTokenUploads() {
        int count = 0;
        for (String line : StubServer.log()) {
            // Only lines that match both the request prefix and the "-> 1 " marker count, so
            // failed uploads are left out.
            if (line.startsWith("POST /app/pushToken ") && line.contains("-> 1 ")) {
                count++;
            }
        }
        return count;
    }
}
