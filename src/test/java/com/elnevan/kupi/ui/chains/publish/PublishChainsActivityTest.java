/*
 * Robolectric test that publishes a new chain through PublishChainsActivity and then looks for it
 * in the home feed on TestServer. It signs in, fills the title and content fields, taps publish,
 * waits for the screen to finish, and checks the first item of page "1" of the home data.
 */
package com.elnevan.kupi.ui.chains.publish;

import android.content.Intent;
import android.widget.EditText;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.FeedListBean;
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

/**
 * Starting a new chain: its title and first text become a chain feed on top of the server's feed.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishChainsActivityTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    @Test
    public void newChainHeadsTheFeed() throws Exception {
        TestServer.start();
        UserInfo me = TestServer.signIn("13800000005");
        PublishChainsActivity activity = Robolectric.buildActivity(PublishChainsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishChainsActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.et_title)).setText("夏日饮品接龙");
        ((EditText) activity.findViewById(R.id.et_content)).setText("冰镇酸梅汤");

        activity.findViewById(R.id.tv_publish).performClick();

        // The screen finishing marks the publish as done, so the feed is read only after that.
        TestServer.await(activity::isFinishing);
        // Page "1" is read with the user's id; index 0 is the top of the feed, where the new chain
        // should be.
        FeedListBean feed = call(ServiceGenerator.getApiService().getHomeData(me.getId(), "1", "", "0", "0")).getData().get(0);
        assertEquals(4, feed.getCategory());
        assertEquals("夏日饮品接龙", feed.getTitle());
        assertEquals("冰镇酸梅汤", feed.getContent());
    }
}
