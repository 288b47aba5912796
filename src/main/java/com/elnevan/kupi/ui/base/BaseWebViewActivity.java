package com.elnevan.kupi.ui.base;

import android.text.TextUtils;

import com.elnevan.kupi.R;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.utils.ShareHelper;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.widget.WebViewWithProgressBar;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Base of the web pages. The subclass assigns webView; the page's JavaScript bridge
 * (WebViewWithProgressBar.AndroidJS, interface "android") calls back into this class: share, enter
 * an invitation code, bind a phone, bind WeChat, and hand over the page's share info. Back goes
 * back in the page's history before it closes the page.
 */
public class BaseWebViewActivity extends BaseTitleActivity {

    protected WebViewWithProgressBar webView;

    /**
     * The page's share info (JSON of WebShareBean), answered to the javascript:shareInfo() call
     * made when a page finishes loading; empty when the page has none.
     */
    public void setShareInfo(String shareInfo) {
    }

    /**
     * Runs again the page function kept in WebViewWithProgressBar.jsFunc.
     */
    public void reloadJsFunction() {
    }

    /**
     * Shares a link through the channel "1" WeChat, "2" WeChat moments, "3" Weibo, "4" QQ,
     * "5" Qzone.
     */
    public void shareTo(String channel, String title, String imageUrl, String description, String url, String source) {
        SHARE_MEDIA platform;
        if ("1".equals(channel)) {
            platform = SHARE_MEDIA.WEIXIN;
        } else if ("2".equals(channel)) {
            platform = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if ("3".equals(channel)) {
            platform = SHARE_MEDIA.SINA;
        } else if ("4".equals(channel)) {
            platform = SHARE_MEDIA.QQ;
        } else if ("5".equals(channel)) {
            platform = SHARE_MEDIA.QZONE;
        } else {
            return;
        }
        ShareHelper.share(this, platform, title, description, url, imageUrl);
    }

    /**
     * JS androidShare(title, content, url, img, type): type is the channel of shareTo.
     */
    public void shareFromJs(String shareTitle, String shareContent, String shareUrl, String shareImg, String shareType) {
        shareTo(shareType, shareTitle, shareImg, shareContent, shareUrl, "");
    }

    /**
     * JS androidWriteCode: the invitation code page.
     */
    public void openInviteCode() {
        PageJumpIn.jumpToInviteCode(this);
    }

    /**
     * JS androidBindMobile: the sign-in page in phone-binding mode.
     */
    public void bindMobile() {
        PageJumpIn.jumpToLogin(this, "bindphone");
    }

    /**
     * JS androidBindWechat: WeChat authorisation; on success the page's function runs again to
     * show the new state.
     */
    public void bindWechat() {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                if (!TextUtils.isEmpty(WebViewWithProgressBar.jsFunc)) {
                    reloadJsFunction();
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                ToastUtils.showToast(R.string.bind_fail);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a page this one opened (sign-in, binding, invitation code).
        if (webView != null && !TextUtils.isEmpty(WebViewWithProgressBar.jsFunc)) {
            reloadJsFunction();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null && webView.isWebViewUseful()) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null && webView.isWebViewUseful()) {
            webView.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.isWebViewUseful()) {
            webView.handleBackPressed();
            return;
        }
        super.onBackPressed();
    }
}
