/*
 * Robolectric test that opens DetailActivity with the extras a push carries and waits until the
 * header's text view shows post 107's text. TestServer.start runs at the start of the test and
 * again in tearDown.
 */
package com.elnevan.kupi.ui.detail;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.kupi.R;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/**
 * A push naming a post opens it: the push opens the detail page with FORM_ID "TYPE_PUSH" and the
 * post's FEED_ID, and the page loads that post.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityPushTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    @After
    public void tearDown() throws Exception {
        TestServer.start();
    }

    @Test
    public void pushOpensThePostItNames() throws Exception {
        TestServer.start();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("FORM_ID", "TYPE_PUSH").putExtra("FEED_ID", "107");

        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, push).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_detail_list);
        // The post's text lives in the adapter's header layout, not in a list row.
        TextView postText = ((BaseQuickAdapter) list.getAdapter()).getHeaderLayout().findViewById(R.id.tv_content);
        // The text arrives only after the post loads, so the wait ends once it is non-empty.
        TestServer.await(() -> postText.getText().length() > 0);

        // Only the start of the text is compared, so text that follows it does not matter.
        assertTrue(postText.getText().toString().startsWith("问：为什么程序员分不清万圣节和圣诞节？"));
    }
}
