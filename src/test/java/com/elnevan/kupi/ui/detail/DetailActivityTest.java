package com.elnevan.kupi.ui.detail;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.CommentDetailList;
import com.elnevan.kupi.bean.CommentVo;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.elnevan.kupi.testing.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The single-page post detail, reached through its link: the link opens the post it names, with
 * the hot comments first and then the newest, as the server gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @Test
    public void linkOpensThePostItNames() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kupi://post?type=1&vid=107"));
        // Resolving through the package manager tests the manifest's intent filter, not just the
        // activity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(DetailActivity.class.getName(), target.activityInfo.name);

        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, link).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_detail_list);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        TextView postText = adapter.getHeaderLayout().findViewById(R.id.tv_content);
        // Both the header text and at least one comment row must be present before anything is
        // compared.
        TestServer.await(() -> postText.getText().length() > 0 && adapter.getData().size() > 0);

        assertTrue(postText.getText().toString().startsWith("问：为什么程序员分不清万圣节和圣诞节？"));
        // Page "0" of the hot comment list returns both groups, hot and newest.
        CommentDetailList page = call(ServiceGenerator.getApiService().getHotCommentList("107", "0")).getData();
        List<String> expected = new ArrayList<>();
        for (CommentVo comment : page.getHotComments()) {
            expected.add(comment.getCommentId());
        }
        for (CommentVo comment : page.getComments()) {
            expected.add(comment.getCommentId());
        }
        List<String> shown = new ArrayList<>();
        for (Object comment : adapter.getData()) {
            shown.add(((CommentVo) comment).getCommentId());
        }
        // Fixes the first hot comment's id, so the order check below cannot pass on two empty
        // lists.
        assertEquals("401", expected.get(0));
        // Same ids in the same order: hot comments first, then the newest, with no extra or
        // missing rows.
        assertEquals(expected, shown);
    }

    @Test
    public void linkOfAnotherKindClosesThePage() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kupi://post?type=2&vid=107"));

        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, link).setup().get();

        // The page finishes during setup, so no server wait is needed.
        assertTrue(activity.isFinishing());
    }
}
