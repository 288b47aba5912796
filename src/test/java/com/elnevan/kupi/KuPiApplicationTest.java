/*
 * Robolectric checks of the application class: that the manifest starts KuPiApplication, which
 * publishes itself through getInstance and getAppContext and fills GlobalParams, and that exitApp
 * finishes every open activity. A CloseScreens rule wraps each test.
 */
package com.elnevan.kupi;

import android.app.Activity;
import android.app.Application;

import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.utils.ActivityUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KuPiApplicationTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    @Test
    public void manifestApplicationStartsAndFillsGlobalParams() {
        Application application = RuntimeEnvironment.getApplication();

        assertTrue(application instanceof KuPiApplication);
        assertSame(application, KuPiApplication.getInstance());
        assertSame(application, KuPiApplication.getAppContext());
        // Pins the version string GlobalParams reports, so it must change along with the app's
        // version.
        assertEquals("1.7.4", GlobalParams.appVersion);
        assertNotNull(GlobalParams.deviceId);
    }

    @Test
    public void exitAppFinishesEveryOpenScreen() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // Checked before exitApp so the later false result shows the call did something.
        assertTrue(ActivityUtils.isActivityExist(first.get(), Activity.class));

        KuPiApplication.getInstance().exitApp();

        // Both activities, not just the newest, must be finishing after one exitApp call.
        assertTrue(first.get().isFinishing());
        assertTrue(second.get().isFinishing());
        assertFalse(ActivityUtils.isActivityExist(first.get(), Activity.class));
    }
}
