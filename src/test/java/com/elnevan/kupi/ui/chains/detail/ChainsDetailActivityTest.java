/*
 * Robolectric tests for the chain detail screen, run against TestServer after a sign-in. setUp
 * fetches chain 108's feed from the server, passes it to ChainsDetailActivity as the FEED_BEAN
 * extra, and keeps the screen's recycler view and its ChainsAdpter for the tests. The tests tap
 * and type on the screen, wait with TestServer.await for the adapter to catch up, and compare what
 * it shows with what api.chains returns for page "0". The reply-length test checks only the input
 * field and needs no server reply.
 */
package com.elnevan.kupi.ui.chains.detail;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.ChainsAdpter;
import com.elnevan.kupi.bean.ChainsBean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.network.ApiService;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.elnevan.kupi.testing.TestServer.call;
import static org.junit.Assert.assertEquals;

/**
 * The chain screen of the seed's chain feed: an entry added from its closing row shows in the
 * chain, and a like on an entry changes its count on screen and on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChainsDetailActivityTest {

    /**
     * Id of the chain feed that setUp opens and that serverEntries reads, so every test works on
     * this one chain.
     */
    private static final String CHAIN = "108";

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    private ApiService api;
    private ChainsDetailActivity activity;
    private RecyclerView list;
    private ChainsAdpter adapter;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        api = ServiceGenerator.getApiService();
        // Signing in comes before the detail request, whose second argument is this user's id.
        String me = TestServer.signIn("13800000005").getId();
        FeedListBean chain = call(api.getDetailData(CHAIN, me, "")).getData();
        activity = Robolectric.buildActivity(ChainsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChainsDetailActivity.class).putExtra("FEED_BEAN", chain))
                .setup().get();
        list = activity.findViewById(R.id.recyclerView);
        // The cast fails setUp at once if the list holds any other adapter.
        adapter = (ChainsAdpter) list.getAdapter();
    }

    /**
     * Reads the chain's entries straight from the server, apart from what the screen shows, so the
     * tests can compare the two.
     */
    private List<ChainsBean.ChainsInfo> serverEntries() {
        return call(api.chains(CHAIN, "0")).getData().getList();
    }

    @Test
    public void entryAddedFromTheClosingRowShowsInTheChain() {
        // The count is taken before any tap, so the new entry's expected index is known; with 5
        // seeded entries it lands at index 5.
        int seeded = serverEntries().size();
        // the first page, then the empty next one that closes the list with the "join" row
        TestServer.await(() -> adapter.getData().size() == seeded + 1 && list.getChildCount() == seeded + 1);
        // The row at index seeded is the closing row; with 5 entries the list holds 6 rows and the
        // sixth, at index 5, carries rlLast.
        list.getChildAt(seeded).findViewById(R.id.rlLast).performClick();
        ((EditText) activity.findViewById(R.id.et_input)).setText("四川：回锅肉");
        activity.findViewById(R.id.tv_send).performClick();

        // seeded + 2 is the new entry plus the closing row; the next check shows the entry went in
        // just before that row.
        TestServer.await(() -> adapter.getData().size() == seeded + 2);
        assertEquals("四川：回锅肉", adapter.getData().get(seeded).getContent());
        List<ChainsBean.ChainsInfo> entries = serverEntries();
        // The server gains exactly one entry, at the end of the list.
        assertEquals(seeded + 1, entries.size());
        assertEquals("四川：回锅肉", entries.get(seeded).getContent());
    }

    @Test
    public void likeChangesTheEntrysCount() {
        // Only a laid-out row is awaited here; the expected count is taken from the server
        // afterwards.
        TestServer.await(() -> list.getChildCount() > 0);
        ChainsBean.ChainsInfo first = serverEntries().get(0);
        TextView count = list.getChildAt(0).findViewById(R.id.tv_num);
        assertEquals(String.valueOf(first.getLikecount()), count.getText().toString());

        list.getChildAt(0).findViewById(R.id.ly_praise).performClick();

        // The count on screen changes right after the click, with no wait, so the screen does not
        // wait for the server to answer.
        assertEquals(String.valueOf(first.getLikecount() + 1), count.getText().toString());
        TestServer.await(() -> serverEntries().get(0).getLikecount() == first.getLikecount() + 1);
        // The liked flag comes back as the string "1".
        assertEquals("1", serverEntries().get(0).getIsLiked());

        // A second tap on the same row undoes the like, so both the screen and the server return
        // to the starting count.
        list.getChildAt(0).findViewById(R.id.ly_praise).performClick();

        assertEquals(String.valueOf(first.getLikecount()), count.getText().toString());
        TestServer.await(() -> serverEntries().get(0).getLikecount() == first.getLikecount());
    }

    @Test
    public void longPastedReplyIsCutToEighty() {
        EditText input = activity.findViewById(R.id.et_input);
        StringBuilder text = new StringBuilder();
        // Builds 5000 characters, far past the 80-character limit, to insert in one go.
        for (int i = 0; i < 5000; i++) {
            text.append('好');
        }

        // Inserting at the cursor mimics a paste into the field rather than replacing its text.
        input.getText().insert(input.getSelectionEnd(), text);

        // The field keeps only the first 80 characters and shows a toast about the limit.
        assertEquals(80, input.getText().length());
        assertEquals("只能输入80个字", ShadowToast.getTextOfLatestToast());
    }
}
