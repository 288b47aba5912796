/*
 * Signs in a new number and opens the invite code screen before each test; submit types a code and
 * taps next. An accepted code finishes the screen and starts the follow guide, which is checked
 * through the intent Robolectric recorded. A refused code leaves the screen open and shows the
 * server's message as a toast. Both tests poll with TestServer.await because the server's answer
 * arrives asynchronously.
 */
package com.elnevan.kupi.ui.login.invitecode;

import android.content.Intent;
import android.widget.EditText;

import com.elnevan.kupi.R;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.ui.login.guidefollow.GuideFollowUserActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The invite code a new user enters after the first sign-in: another user's code moves on to the
 * follow guide, an unknown one is refused with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteCodeActivityTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    private InviteCodeActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // A new user, since the invite step is checked for the first sign-in.
        TestServer.signIn("13900000008");
        activity = Robolectric.buildActivity(InviteCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InviteCodeActivity.class)).setup().get();
    }

    private void submit(String code) {
        ((EditText) activity.findViewById(R.id.et_invite_code)).setText(code);
        activity.findViewById(R.id.tv_next).performClick();
    }

    @Test
    public void anotherUsersCodeIsAcceptedAndLeadsToTheFollowGuide() {
        // A code issued to another user, which the server accepts.
        submit("KUPI01");

        TestServer.await(activity::isFinishing);
        assertEquals(GuideFollowUserActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownCodeIsRefused() {
        submit("NOSUCH");

        TestServer.await(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The screen staying open lets the user try another code.
        assertFalse(activity.isFinishing());
    }
}
