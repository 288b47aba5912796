/*
 * Opens the web-page screen with extras for a URL and a title, then acts through the WebView's
 * shadow. Page scripts are replaced by direct calls on the bridge object registered as "android",
 * and load results are reported by calling the screen's own WebViewClient. The shadow's last
 * loaded URL shows what the screen did in response: the requested page, a javascript: call
 * carrying the token, or the bundled error page.
 */
package com.elnevan.kupi.ui.base;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.ui.detail.slide.DetailSlideActivity;
import com.elnevan.kupi.ui.topicdetail.TopicDetailActivity;
import com.elnevan.kupi.widget.WebViewWithProgressBar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web page screen: a page of the stand-in server with the JS bridge "android", and the error
 * page for a page that does not load. (Robolectric's WebView runs no script: the page's calls are
 * made on the bridge object the screen hands to the page, and the load's end or failure is
 * reported through the screen's WebViewClient.)
 */
@RunWith(RobolectricTestRunner.class)
public class CommonWebviewActivityTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    @Before
    public void setUp() throws Exception {
        // Restarts the server with its seed data and clears the stored login.
        TestServer.start();
    }

    @Test
    public void aPageCallingTheBridgeGetsTheSignedInUsersToken() throws Exception {
        // signIn returns the user it stored, so the test knows which token to expect.
        UserInfo user = TestServer.signIn("13800000003");
        String url = RuntimeEnvironment.getApplication().getString(R.string.user_invitation);
        CommonWebviewActivity page = open(url, "邀请好友");
        WebView webView = webViewOf(page);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals("邀请好友", ((TextView) page.findViewById(R.id.webview_title)).getText().toString());

        // The bridge the screen registered under "android" is the object page scripts would call.
        WebViewWithProgressBar.AndroidJS bridge = (WebViewWithProgressBar.AndroidJS) shadowOf(webView).getJavascriptInterface("android");
        // jsGetToken answers a JSON object whose "token" field is the signed-in user's token.
        assertEquals(user.getToken(), new JSONObject(bridge.jsGetToken()).getString("token"));

        // once loaded, the page's prize_fn gets the token too
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // The screen answers the finished load by loading a javascript: URL that calls prize_fn.
        String call = shadowOf(webView).getLastLoadedUrl();
        assertTrue(call.startsWith("javascript:prize_fn('"));
        // The prefix "javascript:prize_fn('" is 21 characters long (11 + 9 + 1), and the closing
        // "')" is the last 2, so the substring left is just the JSON argument.
        assertEquals(user.getToken(), new JSONObject(call.substring(21, call.length() - 2)).getString("token"));
    }

    @Test
    public void goAppViewOpensThePostOrTheTopicThePageNames() {
        // An empty title is allowed; this test checks only navigation.
        CommonWebviewActivity page = open(RuntimeEnvironment.getApplication().getString(R.string.tag_info_url), "");
        WebViewWithProgressBar.AndroidJS bridge = (WebViewWithProgressBar.AndroidJS) shadowOf(webViewOf(page)).getJavascriptInterface("android");

        // "page":"feed" opens the post detail page with the id passed as "FEED_ID".
        bridge.goAppView("{\"page\":\"feed\",\"id\":\"112\"}");
        Intent post = shadowOf(page).getNextStartedActivity();
        assertEquals(DetailSlideActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("112", post.getStringExtra("FEED_ID"));

        // "page":"topic" opens the topic page, with the nested topic object passed as a
        // Serializable "TOPIC_INFO".
        bridge.goAppView("{\"page\":\"topic\",\"topic\":{\"id\":\"3\",\"name\":\"萌宠\"}}");
        Intent topic = shadowOf(page).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("3", ((TopicBean.TopicInfo) topic.getSerializableExtra("TOPIC_INFO")).getId());
    }

    @Test
    public void aMissingPageShowsTheErrorPage() {
        CommonWebviewActivity page = open("missing.html", "");
        WebView webView = webViewOf(page);
        String url = shadowOf(webView).getLastLoadedUrl();
        // A URL without a scheme is put after BASE_URL_WEB, so "missing.html" is loaded from the
        // web base.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.BASE_URL_WEB) + "missing.html", url);

        // The load failure is reported here by hand, through the screen's own client.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_FILE_NOT_FOUND, "Not Found", url);

        // On the error, the screen replaces the page with the error page bundled in its assets.
        assertEquals("file:///android_asset/webview_error.html", shadowOf(webView).getLastLoadedUrl());
    }

    private static CommonWebviewActivity open(String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebviewActivity.class);
        intent.putExtra("WEB_URL", url);
        intent.putExtra("WEB_TITLE", title);
        // visible() attaches the window, so the WebView is laid out as it is on screen.
        return Robolectric.buildActivity(CommonWebviewActivity.class, intent).setup().visible().get();
    }

    private static WebView webViewOf(CommonWebviewActivity page) {
        // The WebView is the first child of the screen's progress-bar wrapper.
        return (WebView) ((WebViewWithProgressBar) page.findViewById(R.id.webview_wwpb)).getChildAt(0);
    }
}
