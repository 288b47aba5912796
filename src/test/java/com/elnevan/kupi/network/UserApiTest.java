/*
 * Robolectric tests of account calls made through ServiceGenerator's ApiService against
 * TestServer, which each setUp starts. They check that answers depend on who is signed in and on
 * earlier calls: SMS-code login, follows, topic collection and like messages. Most tests switch
 * accounts with TestServer.signIn. The login test instead signs in through the API and saves the
 * user with Preferences.
 */
package com.elnevan.kupi.network;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.FollowUserList;
import com.elnevan.kupi.bean.PersonalMessage;
import com.elnevan.kupi.bean.PersonalMessageList;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.elnevan.kupi.testing.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Sign-in, follow, topic and message calls against the stand-in server: answers follow from who
 * is signed in and what was sent before.
 */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest {

    private ApiService api;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        api = ServiceGenerator.getApiService();
    }

    @Test
    public void onlyTheSmsCodeSentToThePhoneSignsIn() {
        call(api.sendVerifyCode("13900000009"));
        String code = TestServer.smsCode("13900000009");
        // The wrong code is chosen so that it always differs from the real one, whatever smsCode
        // returned.
        String wrong = code.equals("0000") ? "1111" : "0000";
        Bean<UserInfo> refused = call(api.login("13900000009", wrong));
        assertEquals(0, refused.getCode());
        // Before any sign-in, the token call is refused.
        assertEquals(0, call(api.getRongtoken()).getCode());

        Bean<UserInfo> signedIn = call(api.login("13900000009", code));
        assertEquals(1, signedIn.getCode());
        assertEquals("13900000009", signedIn.getData().getMobile());
        // Login alone is not enough: the token call succeeds only after the user is saved to
        // Preferences.
        Preferences.saveUserInfo(signedIn.getData());
        assertEquals(1, call(api.getRongtoken()).getCode());
        // Reusing the same code fails, so a code signs in once.
        assertEquals(0, call(api.login("13900000009", code)).getCode());
    }

    @Test
    public void followShowsInBothListsUntilCancelled() throws Exception {
        UserInfo me = TestServer.signIn("13800000005");
        // The fan count is read first, so the check after following can expect exactly one more.
        int fans = call(api.follower("4", "0")).getData().getTotalCount();

        assertEquals(1, call(api.attention("4")).getCode());
        FollowUserList following = call(api.following(me.getId(), "0")).getData();
        assertEquals("4", following.getList().get(0).getId());
        assertEquals(1, following.getList().get(0).getCurrentFollowTarget());
        assertEquals(fans + 1, call(api.follower("4", "0")).getData().getTotalCount());

        // After cancelling, the user's following list must be empty, so the followed user was the
        // only one.
        call(api.cancelAttention("4"));
        assertEquals(0, call(api.following(me.getId(), "0")).getData().getTotalCount());
    }

    @Test
    public void followedTopicCountsAndBecomesTheCollection() throws Exception {
        TestServer.signIn("13800000005");
        assertFalse(call(api.getCollectionTopic()).getData().isCollection());
        // The focus count is read from a search before collecting, so the collected topic's count
        // can be checked as one higher.
        String focus = call(api.getTopicSearch("冷笑话", "0")).getData().getTopics().get(0).getFocusCount();

        assertEquals(1, call(api.collectTopic("3")).getCode());
        TopicBean followed = call(api.getCollectionTopic()).getData();
        assertTrue(followed.isCollection());
        assertEquals(1, followed.getTopics().size());
        TopicBean.TopicInfo topic = followed.getTopics().get(0);
        assertEquals("3", topic.getId());
        assertTrue(topic.isCollected());
        assertEquals(Integer.parseInt(focus) + 1, Integer.parseInt(topic.getFocusCount()));
    }

    @Test
    public void aLikeFromAnotherUserIsAnUnreadMessageNamingThem() throws Exception {
        // The read marks are set one second in the past, so the like made next counts as unread.
        String lastRead = String.valueOf(System.currentTimeMillis() - 1000);
        UserInfo liker = TestServer.signIn("13800000004");
        call(api.praiseFeed("102", "", liker.getId()));

        UserInfo author = TestServer.signIn("13800000001");
        PersonalMessageList news = call(api.messageList(author.getId(), "0", "0", lastRead, lastRead, lastRead, "")).getData();
        // Exactly one unread like message and no unread comment messages are expected for the
        // author.
        assertEquals("1", news.getHasReadLikeMsgNum());
        assertEquals("0", news.getHasReadCommentMsgNum());
        // The message for feed 102 must carry the liker's nickname. get() fails the test if there
        // is none.
        PersonalMessage message = news.getList().stream().filter(m -> "102".equals(m.getFeedId())).findFirst().get();
        assertEquals(liker.getNickname(), message.getUsername());

        // The users listed for that message must be the liker alone.
        List<UserInfo> users = call(api.userlist(author.getId(), "0", message.getId(), "", "20")).getData();
        assertEquals(1, users.size());
        assertEquals(liker.getId(), users.get(0).getId());
    }
}
