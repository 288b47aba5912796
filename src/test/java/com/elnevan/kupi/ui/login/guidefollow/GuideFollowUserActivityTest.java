/*
 * Signs in a new number, opens the follow guide, and waits until more than one suggestion is
 * loaded and each has a laid-out row. Tapping the first row unticks it, and the OK button then
 * follows the rest in one request. The server's following list must then hold exactly the
 * suggestion count minus one and must not include the unticked user, and the guide setting for
 * this device must report interests as done.
 */
package com.elnevan.kupi.ui.login.guidefollow;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.GuideFollowAdapter;
import com.elnevan.kupi.bean.FollowUserList;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.elnevan.kupi.testing.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The follow guide after the first sign-in: every suggested user starts ticked; the users still
 * ticked are followed in one batch, and the guide is not offered to that user again.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideFollowUserActivityTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    @Test
    public void tickedUsersAreFollowedInOneBatch() throws Exception {
        TestServer.start();
        UserInfo me = TestServer.signIn("13900000009");
        GuideFollowUserActivity activity = Robolectric.buildActivity(GuideFollowUserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GuideFollowUserActivity.class)).setup().get();
        RecyclerView grid = activity.findViewById(R.id.guide_recyclerView);
        GuideFollowAdapter adapter = (GuideFollowAdapter) grid.getAdapter();
        // More than one suggestion ensures at least one stays ticked; a child count equal to the
        // data size means each suggestion has its row, so child 0 is suggestion 0's row.
        TestServer.await(() -> adapter.getData().size() > 1 && grid.getChildCount() == adapter.getData().size());
        String unticked = adapter.getData().get(0).getId();

        grid.getChildAt(0).performClick();
        activity.findViewById(R.id.tv_ok).performClick();

        TestServer.await(activity::isFinishing);
        // Page "0" of the signed-in user's following list.
        FollowUserList following = call(ServiceGenerator.getApiService().following(me.getId(), "0")).getData();
        // For example, with six suggestions and one unticked, the total must be 5.
        assertEquals(adapter.getData().size() - 1, following.getTotalCount());
        for (UserInfo user : following.getList()) {
            assertNotEquals(unticked, user.getId());
        }
        // Looked up by GlobalParams.deviceId, so the flag is checked for this device.
        assertTrue(call(ServiceGenerator.getApiService().checkGuideSetting(GlobalParams.deviceId)).getData().isInterests());
    }
}
