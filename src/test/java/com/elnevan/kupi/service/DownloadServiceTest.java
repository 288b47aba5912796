/*
 * Runs the app-update flow from the settings screen's version check. A newer version opens a
 * dialog with the release notes; confirming it starts DownloadService, which the test then builds
 * itself. The download is written on a worker thread while the main looper is held. The test waits
 * for the file to be complete, then runs the queued main-thread work in steps: first the progress
 * notification, then the install intent and the removal of the notification. With the installed
 * versionCode raised, the check only shows the latest-version toast and starts nothing.
 */
package com.elnevan.kupi.service;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.elnevan.kupi.R;
import com.elnevan.kupi.download.updateutils.StorageUtils;
import com.elnevan.kupi.stubserver.StubServer;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.ui.personal.SettingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static com.elnevan.kupi.testing.TestServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app update, from the version check in the settings: a newer version on the server offers
 * the update, and DownloadService writes the whole file with its progress in a notification and
 * hands it to the installer; no newer version offers nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedWhole() throws Exception {
        // visible() attaches the window, so the dialogs the screen opens are really shown and
        // versionDialog() can find them.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        settings.findViewById(R.id.layout_check_version).performClick();
        // The version answer reaches the screen through the main looper, so waitUntil keeps idling
        // it while it polls.
        waitUntil(() -> versionDialog() != null);
        Dialog offer = versionDialog();
        // The dialog shows the release notes the server sent, line breaks included.
        assertEquals("1. 新增话题接龙\n2. 修复已知问题", ((TextView) offer.findViewById(R.id.tvVersionDesc)).getText().toString());

        offer.findViewById(R.id.tv_ok).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // The service is built and started here because Robolectric only records the start.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);

        byte[] published;
        // These bytes are the expected content: the APK resource bundled with the stub server.
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/media/kupi-1.7.5.apk")) {
            published = in.readAllBytes();
        }
        // The file is named after the APK and placed in the app's download directory.
        File apk = new File(StorageUtils.getDownloadDirectory(app), "kupi-1.7.5.apk");
        long until = System.currentTimeMillis() + 10_000;
        // The download writes on a worker thread, which needs no main-looper time, so this waits
        // on the file size alone. It gives up after 10 s, and the byte comparison below then
        // fails.
        while (!(apk.length() == published.length) && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        // A short pause after the file is full, so the worker's remaining reports are posted
        // before the queue is run.
        Thread.sleep(200);
        // the worker's first report: the progress notification
        shadowOf(Looper.getMainLooper()).runOneTask();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = shadowOf(notifications).getAllNotifications().get(0);
        // The first report already carries EXTRA_PROGRESS 100.
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS));

        // Runs the rest of the queue: the hand-off to the installer and the removal of the
        // notification.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(published, Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent uses ACTION_VIEW with the APK MIME type and a URI that ends in the
        // downloaded file's name.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("kupi-1.7.5.apk"));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void noNewerVersionOffersNothing() throws Exception {
        // The app's installed package info is changed in place before the screen is built, so the
        // version check compares against this code.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The server's version is then not newer, so no update is offered.
        installed.versionCode = 17500;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();

        settings.findViewById(R.id.layout_check_version).performClick();
        // The toast text is the only visible result of this path.
        waitUntil(() -> "你已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(versionDialog());
        // Confirms no download service was started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static Dialog versionDialog() {
        // The first dialog that is still showing and contains the release-notes view; null when
        // there is none, which also lets the helper assert that no offer was made.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tvVersionDesc) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static void waitUntil(BooleanSupplier condition) {
        await(() -> {
            // Each poll runs the next 300 ms of main-looper work, so delayed posts run as well as
            // work already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return condition.getAsBoolean();
        });
    }
}
