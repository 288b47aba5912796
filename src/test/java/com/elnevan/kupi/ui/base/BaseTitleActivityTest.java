/*
 * Checks that a page which opts in to EventBus gets events only between its creation and its
 * destruction. A page that opts out gets none, even though its handler is identical. Events are
 * posted through EventBusUtils, and each page records the type of every event that reaches
 * handleEvent. Because the destroy happens between the two posts, it marks the edge of the
 * registration.
 */
package com.elnevan.kupi.ui.base;

import static org.junit.Assert.assertEquals;

import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.utils.EventBusUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * A page that switches EventBus on gets the events posted while it exists, and none after it is
 * destroyed; a page that leaves the switch off gets none.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseTitleActivityTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    public static class ListeningActivity extends BaseTitleFullScreenActivity {
        /**
         * Collects each event type that reaches handleEvent, in order of arrival.
         */
        final List<String> received = new ArrayList<>();

        @Override
        public boolean isRegisterEventBus() {
            return true;
        }

        @Override
        public void handleEvent(BaseEvent event) {
            // The base handler runs first, and the type is recorded only after it.
            super.handleEvent(event);
            received.add(event.type);
        }
    }

    /**
     * Only the opt-in switch is overridden; the handler stays the same, so any difference comes
     * from registration alone.
     */
    public static class QuietActivity extends ListeningActivity {
        @Override
        public boolean isRegisterEventBus() {
            return false;
        }
    }

    private static void post(String type) {
        BaseEvent event = new BaseEvent();
        event.type = type;
        EventBusUtils.post(event);
    }

    @Test
    public void eventsReachHandleEventOnlyWhileRegistered() {
        // The controller is kept so the test can later destroy this page while the quiet page
        // stays alive.
        ActivityController<ListeningActivity> controller = Robolectric.buildActivity(ListeningActivity.class).setup();
        ListeningActivity listening = controller.get();
        QuietActivity quiet = Robolectric.buildActivity(QuietActivity.class).setup().get();

        post("TYPE_LOGIN_SUCCESS");
        // The destroy comes between the two posts, so the second event arrives after the page has
        // unregistered.
        controller.pause().stop().destroy();
        post("TYPE_LOGOUT_SUCCESS");

        assertEquals(1, listening.received.size());
        assertEquals("TYPE_LOGIN_SUCCESS", listening.received.get(0));
        // The quiet page never registered, so even the first event must not reach it.
        assertEquals(0, quiet.received.size());
    }
}
