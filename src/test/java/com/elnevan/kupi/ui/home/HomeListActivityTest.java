package com.elnevan.kupi.ui.home;

import com.elnevan.kupi.R;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.ui.publish.PublishActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older home screen (nothing in the app opens it): its post button opens publishing.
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

        assertEquals(PublishActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        home.pause().stop().destroy();
    }
}
