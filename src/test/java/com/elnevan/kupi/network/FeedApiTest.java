/*
 * Robolectric tests of feed calls made through ServiceGenerator's ApiService against TestServer,
 * which each setUp starts. Each test reads a value, acts, and reads again, so the checks rest on
 * differences and not on fixed server contents: like counts, paging, collections, chains, comment
 * likes and deletion, and search. TestServer.signIn switches the acting account between calls.
 */
package com.elnevan.kupi.network;

import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.ChainsBean;
import com.elnevan.kupi.bean.CommentMsgBean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.PublishBean;
import com.elnevan.kupi.bean.SearchFeedBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.testing.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.elnevan.kupi.testing.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Feed, detail, comment, publish and search calls through ServiceGenerator against the stand-in
 * server: answers follow from what was sent or stored before.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedApiTest {

    private ApiService api;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        api = ServiceGenerator.getApiService();
    }

    @Test
    public void likeRaisesTheCountTheDetailShowsAndUndoLowersIt() {
        String device = GlobalParams.deviceId;
        int before = Integer.parseInt(call(api.getDetailData("112", "0", device)).getData().getLikecount());

        // The feed is liked twice from the same device, yet the count may rise by only one, so
        // repeated likes are idempotent.
        assertEquals(1, call(api.praiseFeed("112", device, "0")).getCode());
        call(api.praiseFeed("112", device, "0"));
        FeedListBean liked = call(api.getDetailData("112", "0", device)).getData();
        assertEquals(before + 1, Integer.parseInt(liked.getLikecount()));
        assertEquals(1, liked.getIsLiked());

        // Cancelling returns the count to its original value and clears isLiked.
        call(api.cancelFeedPraise("112", "0", device));
        FeedListBean undone = call(api.getDetailData("112", "0", device)).getData();
        assertEquals(before, Integer.parseInt(undone.getLikecount()));
        assertEquals(0, undone.getIsLiked());
    }

    @Test
    public void homeListPagesOnFromTheLastFeedIdAndTheFollowListHoldsFollowedAuthorsOnly() throws Exception {
        List<FeedListBean> first = call(api.getHomeData("0", "5", "", "0", "0")).getData();
        // The second page is requested with the fifth item's id from the first page as its cursor.
        List<FeedListBean> second = call(api.getHomeData("0", "5", "", "0", first.get(4).getId())).getData();
        assertEquals(5, first.size());
        assertEquals(5, second.size());
        List<String> ids = new ArrayList<>();
        for (FeedListBean feed : first) {
            ids.add(feed.getId());
        }
        for (FeedListBean feed : second) {
            assertFalse(ids.contains(feed.getId()));
            // No id may repeat, and no item on page two may be newer than the cursor item, so
            // pages run from newest to oldest.
            assertTrue(feed.getCreatetimestamp() <= first.get(4).getCreatetimestamp());
        }

        UserInfo user = TestServer.signIn("13800000001");
        // With a user id and "10" as the fourth argument, every returned feed must have an author
        // that user follows.
        List<FeedListBean> followed = call(api.getHomeData(user.getId(), "20", "", "10", "0")).getData();
        assertFalse(followed.isEmpty());
        for (FeedListBean feed : followed) {
            assertEquals(1, feed.getUserInfo().getCurrentFollowTarget());
        }
    }

    @Test
    public void collectNeedsASignedInUserAndFillsTheCollectionTab() throws Exception {
        // Without a signed-in user, collecting is refused with code 0 and the login prompt
        // message.
        Bean guest = call(api.collectFeed("110"));
        assertEquals(0, guest.getCode());
        assertEquals("请先登录", guest.getMessage());

        UserInfo user = TestServer.signIn("13800000001");
        int before = call(api.getPublishAndPraise(user.getId(), "20", "0", "3")).getData().getTotalCount();
        assertEquals(1, call(api.collectFeed("110")).getCode());

        PublishBean tab = call(api.getPublishAndPraise(user.getId(), "20", "0", "3")).getData();
        assertEquals(before + 1, tab.getTotalCount());
        // The newly collected feed 110 must come first in tab "3", and be marked collected, while
        // the total grows by one.
        assertEquals("110", tab.getData().get(0).getId());
        assertEquals(1, tab.getData().get(0).isCollected());
    }

    @Test
    public void publishedChainLeadsTheHomeListAndTakesNewEntries() throws Exception {
        UserInfo user = TestServer.signIn("13800000002");
        // A chain published with category "4" must lead the user's home list and appear exactly
        // once in their tab "1".
        assertEquals(1, call(api.publishChains(user.getId(), "晒晒你的早餐", "4", "早餐接龙")).getCode());

        FeedListBean chain = call(api.getHomeData(user.getId(), "20", "", "0", "0")).getData().get(0);
        assertEquals(4, chain.getCategory());
        assertEquals("早餐接龙", chain.getTitle());
        assertEquals(user.getId(), chain.getUserInfo().getId());
        assertEquals(1, call(api.getPublishAndPraise(user.getId(), "20", "0", "1")).getData().getData().stream()
                .filter(feed -> feed.getId().equals(chain.getId())).count());

        // The entry added under the chain's id and title must be the only entry that chains()
        // returns, owned by the signed-in user.
        ChainsBean.ChainsInfo added = call(api.chainsAdd(chain.getId(), "豆浆油条", chain.getTitle())).getData();
        List<ChainsBean.ChainsInfo> entries = call(api.chains(chain.getId(), "0")).getData().getList();
        assertEquals(1, entries.size());
        assertEquals(added.getChainId(), entries.get(0).getId());
        assertEquals(user.getId(), entries.get(0).getUserInfo().getId());
    }

    @Test
    public void commentLikeShowsInTheAuthorsCommentsAndOnlyTheAuthorDeletes() throws Exception {
        CommentMsgBean before = call(api.getPersonalCommment("2", "20", "0")).getData();
        int likes = Integer.parseInt(before.getData().get(0).getLikecount());
        String commentId = before.getData().get(0).getId();

        // The liker is not the comment's author, so their like succeeds (code 1) but their delete
        // is refused (code 0).
        TestServer.signIn("13800000003");
        assertEquals(1, call(api.likeComment("109", commentId)).getCode());
        assertEquals(0, call(api.deleteComment("109", commentId)).getCode());
        CommentMsgBean liked = call(api.getPersonalCommment("2", "20", "0")).getData();
        assertEquals(likes + 1, Integer.parseInt(liked.getData().get(0).getLikecount()));
        assertEquals(1, liked.getData().get(0).getIsLiked());

        // The comment's author can delete it. The total then falls by one and its id disappears
        // from the list.
        TestServer.signIn("13800000002");
        assertEquals(1, call(api.deleteComment("109", commentId)).getCode());
        CommentMsgBean after = call(api.getPersonalCommment("2", "20", "0")).getData();
        assertEquals(before.getTotalCount() - 1, after.getTotalCount());
        assertFalse(after.getData().stream().anyMatch(c -> c.getId().equals(commentId)));
    }

    @Test
    public void searchFindsFeedsWhoseTextHoldsTheKeyword() {
        // Every hit's content must contain the keyword, and a keyword in no feed gives an empty
        // list and not an error.
        SearchFeedBean found = call(api.getFeedSearch("日落", "0")).getData();
        assertFalse(found.getFeeds().isEmpty());
        for (FeedListBean feed : found.getFeeds()) {
            assertTrue(feed.getContent().contains("日落"));
        }
        assertTrue(call(api.getFeedSearch("没有这个词", "0")).getData().getFeeds().isEmpty());
    }
}
