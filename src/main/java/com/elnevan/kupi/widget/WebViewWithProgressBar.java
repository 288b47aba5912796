/*
 * Wraps a WebView in a FrameLayout with a 2dp progress strip on top and ties it to the host
 * activity. Every page load goes through an overridden loadUrl, which records the current URL and
 * attaches the AndroidJS bridge under the name "android". After each page finishes, the
 * WebViewClient injects the user token and device data and asks the page for share info. Links to
 * tel: and to other hosts are handed to external apps; same-host links stay inside the view. Page
 * scripts call AndroidJS off the UI thread, so it posts to the UI thread before it touches the
 * activity or the view. The host must forward pause, resume, back presses and destroy to this
 * view, and may call onPause and onResume only while the WebView exists.
 */
package com.elnevan.kupi.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.InitInfo;
import com.elnevan.kupi.bean.WebBean;
import com.elnevan.kupi.bean.WebParamsBean;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseTitleActivity;
import com.elnevan.kupi.ui.base.BaseWebViewActivity;
import com.elnevan.kupi.ui.home.HomeNewActivity;
import com.elnevan.kupi.utils.CommonUtils;
import com.elnevan.kupi.utils.EncryptUtils;
import com.elnevan.kupi.utils.LogUtil;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class WebViewWithProgressBar extends FrameLayout {

    // @formatter:off
    private static final String POP_TYPE_NORMAL = "0";
    /**
     * These values choose what handleBackPressed does; an empty mPopType is treated as
     * POP_TYPE_NORMAL.
     */
    private static final String POP_TYPE_FINISH = "1";
    private static final String POP_TYPE_GO_ROOT = "2";
    public static String jsFunc;
    // @formatter:on

    private static TitleBarView titleView;
    /**
     * Static, so every instance shares it; setBaseTitleActivity writes it and onDestroy clears it.
     */
    private static BaseTitleActivity baseTitleActivity;
    /**
     * Receives page titles from onReceivedTitle; it may stay null, and the callback checks for
     * that.
     */
    onListener listener;
    private Activity activity;
    private WebView webView;
    /**
     * Holds the last non-javascript URL passed to loadUrl. shouldOverrideUrlLoading compares link
     * hosts against it, and while it is null no link is sent to an external app.
     */
    private URL currentUrl;
    /**
     * Created on the first real page load, then reused and re-registered on every later load.
     */
    private AndroidJS androidJS;
    /**
     * Set once the bundled error page is shown, so a second load error closes the activity instead
     * of showing the error page again.
     */
    private boolean isShowError;
    protected String mPopType;
    private boolean isClearedHistory = false;

    public WebViewWithProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException here.
        activity = (Activity) context;

        try {
            // Overriding loadUrl means both internal loads (link clicks, the error page) and
            // external loads update currentUrl and register the bridge.
            webView = new WebView(activity) {
                @Override
                public void loadUrl(@NonNull String url) {
                    // javascript: calls skip the bookkeeping so injected scripts never replace
                    // currentUrl.
                    if (!url.startsWith("javascript:")) {
                        try {

                            currentUrl = new URL(url);
                            if (androidJS == null) {
                                androidJS = new AndroidJS(WebViewWithProgressBar.this);
                            }
                            addJavascriptInterface(androidJS, "android");

                        } catch (MalformedURLException e) {
                        }
                    }
                    // A malformed URL leaves currentUrl unchanged, but the load still goes ahead.
                    super.loadUrl(url);
                }
            };
        } catch (Exception e) {
            // If the WebView can't be built, the host activity is finished and the constructor
            // stops early with webView still null. Methods that check isWebViewUseful or null then
            // do nothing.
            activity.finish();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, so http resources load inside https
            // pages.
            webView.getSettings().setMixedContentMode(0);
        }

        webView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        addView(webView);

        // Added after the WebView, so it draws over the top edge of the page.
        final MyProgressBar progressBar = new MyProgressBar(activity, null);
        progressBar.setMax(100);// 最大
        progressBar.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics())
        ));
        addView(progressBar);

        WebSettings webSettings = webView.getSettings();

        String ua = webSettings.getUserAgentString();
        // Appends an app tag and the same version code that prizeFn and jsGetToken report, so
        // pages can detect the app from the user agent.
        webSettings.setUserAgentString(ua + " KupiApp/" + 17400);
        webSettings.setJavaScriptEnabled(true);
        // File-URL pages can't read other files or cross-origin content, while general file access
        // stays enabled.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.log("TAG", "WebViewWithProgressBar  onPageFinished url: " + url);

                // URLs that already carry ?token= (for example the invitation page built in
                // androidGetdz) skip the prize_fn injection.
                if (!url.contains("?token=")) {
                    prizeFn();
                }
                // Runs after every finished load, including the error page, so each page gets
                // asked for its share info.
                getShareInfo();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.log("TAG", "onReceivedError");
                // Error flow, traced: the first error loads the asset error page and sets the
                // flag; the next error finds the flag set, clears it and closes the activity.
                if (isWebViewUseful() && !isShowError) {
                    webView.loadUrl("file:///android_asset/webview_error.html");
                    isShowError = true;
                    return;
                }
                isShowError = false;
                closeActivity();
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // The load waits until the user chooses; continue calls proceed and cancel calls
                // cancel on the handler.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                if (url.startsWith("tel:")) {
                    openExternal(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    return true;
                }

                try {
                    // Hosts are compared case-insensitively. If currentUrl is on host A and the
                    // link goes to host B, the link opens in an external app. A URL that
                    // java.net.URL can't parse, such as one with an unknown scheme, falls through
                    // and loads here.
                    if (currentUrl != null && !currentUrl.getHost().equalsIgnoreCase(new URL(url).getHost())) {
                        openExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                } catch (MalformedURLException e) {
                }

                // Loading through view.loadUrl sends the link through the overridden loadUrl, so
                // currentUrl follows the navigation. Returning true tells the WebView that the
                // load is already handled.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (listener != null) {
                    listener.onTitleReceived(title);
                }
            }


        });

    }


    /**
     * If no app can handle the intent, nothing happens and the user sees no feedback.
     */
    private void openExternal(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Calls the page's global shareInfo(). It uses evaluateJavascript on API 19 and later and a
     * javascript: URL on older versions.
     */
    private void getShareInfo() {
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:shareInfo()", null);
            } else {
                webView.loadUrl("javascript:shareInfo()");
            }
        }
    }


    /**
     * Returns true only when a history step was taken, so the caller knows whether to handle the
     * back press itself.
     */
    public boolean attemptGoBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Calls the page's fn_fn with param as a single-quoted string literal; encrypted sends its
     * signature through here.
     */
    public void callJsApi(String param) {
        if (webView != null) {
            webView.loadUrl("javascript:fn_fn('" + param + "')");
        }
    }

    public void closeActivity() {
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                activity.finishAfterTransition();
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Removes the bridge before destroying the WebView, then nulls the field so the null-guarded
     * methods become no-ops.
     */
    public void destroy() {
        if (webView == null) {
            return;
        }
        webView.removeAllViews();
        webView.removeJavascriptInterface("android");
        webView.destroy();
        webView = null;
    }

    public String getUrl() {
        if (webView != null) {
            return webView.getUrl();
        }
        return "";
    }

    /**
     * Returns true in every branch, so the back press is always consumed. POP_TYPE_GO_ROOT starts
     * the home screen but leaves the current activity open.
     */
    public boolean handleBackPressed() {
        // Looked up from the view context, separately from the activity field; it is used only by
        // the GO_ROOT branch.
        Activity activity = CommonUtils.findActivity(getContext());
        if (TextUtils.isEmpty(mPopType)) {
            mPopType = POP_TYPE_NORMAL;
        }

        switch (mPopType) {

            case POP_TYPE_FINISH:
                closeActivity(); // finish current activity
                break;
            case POP_TYPE_GO_ROOT:
                if (activity != null) {
                    activity.startActivity(new Intent(activity, HomeNewActivity.class));
                }
                break;
            case POP_TYPE_NORMAL:
            default:
                if (isWebViewUseful() && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    closeActivity(); // finish current activity
                }
                break;
        }
        return true;
    }

    public boolean isWebViewUseful() {
        return webView != null;
    }

    /**
     * Relative URLs get a prefix: the H5 domain from the cached init info, or else the
     * BASE_URL_WEB resource. A domain D and path p become D + p. Anything that starts with "http",
     * including https, is used unchanged.
     */
    public void loadUrl(String url) {
       LogUtil.log("request url is : %s", url);

        //动态获取h5的URL
        InitInfo initInfo = Preferences.getObject("publish_init_cache", InitInfo.class);

        String lastUrl = null;
        if (initInfo != null) {
            lastUrl = initInfo.getH5Domain();
        }
        if (TextUtils.isEmpty(lastUrl)) {
            lastUrl = StringUtils.getString(R.string.BASE_URL_WEB);
        }
        if (!url.startsWith("http")) {
            url = lastUrl + url;
        }
        LogUtil.log("TAG",  "WebViewWithProgressBar loadUrl url: " + url);

        // The URL is resolved and logged even when no WebView exists; only the load itself is
        // skipped.
        if (webView == null) {
            return;
        }
        webView.loadUrl(url);
    }

    /**
     * Only drops references and does not destroy the WebView. Call destroy before this, because
     * destroy returns early once webView is null.
     */
    public void onDestroy() {
        baseTitleActivity = null;
        titleView = null;
        webView = null;
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    /**
     * Sends the token (an empty string when no user is logged in), the device id and the version
     * to the page as a JSON string passed to prize_fn. jsGetToken returns the same fields.
     */
    public void prizeFn() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", Preferences.getUserInfo() == null ? "" : Preferences.getUserInfo().getToken());
            json.put("deviceId", GlobalParams.deviceId);
            json.put("version", "1.7.4");
            json.put("version_code", "17400");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (webView != null) {
            webView.loadUrl("javascript:prize_fn('" + json.toString() + "')");
        }

    }

    public void reload() {
        if (webView != null) {
            webView.reload();
            String url = webView.getUrl();

        }
    }

    /**
     * Writes a static field, so the last value set wins for every instance.
     */
    public void setBaseTitleActivity(BaseTitleActivity baseTitleActivity) {
        this.baseTitleActivity = baseTitleActivity;
    }

    public void setListener(onListener listener) {
        this.listener = listener;
    }

    public void setTitleView(TitleBarView titleView) {
        this.titleView = titleView;
    }

    public interface onListener {
        void onTitleReceived(String title);
    }


    /**
     * Methods marked JavascriptInterface run on the WebView's JavaScript thread. The ones that
     * touch UI post a Runnable to the host activity, which is looked up once when the bridge is
     * created.
     */
    public static class AndroidJS {
        protected final WebViewWithProgressBar hostView;
        protected final Activity hostActivity;

        public AndroidJS(WebViewWithProgressBar hostView) {
            this.hostView = hostView;
            this.hostActivity = CommonUtils.findActivity(hostView.getContext());
        }

        /**
         * This method and androidBindWechat cast without an instanceof check, so they expect the
         * host to be a BaseWebViewActivity.
         */
        @JavascriptInterface
        public void androidBindMobile() {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseWebViewActivity) hostActivity).bindMobile();
                }
            });
        }

        @JavascriptInterface
        public void androidBindWechat() {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseWebViewActivity) hostActivity).bindWechat();
                }
            });
        }

        @JavascriptInterface
        public void androidGetShareInfoJs(final String jsMethodName) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hostActivity instanceof BaseWebViewActivity) {
                        ((BaseWebViewActivity) hostActivity).setShareInfo(jsMethodName);
                    }
                }
            });
        }

        //邀请好友
        @JavascriptInterface
        public void androidGetdz() {
            // Adds ?token=... when a user is logged in. That query makes onPageFinished skip the
            // prize_fn injection on the invitation page.
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hostActivity instanceof BaseWebViewActivity) {
                        String url = StringUtils.getString(R.string.user_invitation);
                        if (Preferences.getUserInfo() != null) {
                            url = url + "?token=" + Preferences.getUserInfo().getToken();
                        }
                        PageJumpIn.jumpToWebView(hostActivity, url, StringUtils.getString(R.string.invite_friend));
                    }
                }
            });
        }

        @JavascriptInterface
        public void androidIsLogin() {
            // Despite the name, this returns nothing; it opens the login screen when the host is a
            // BaseWebViewActivity.
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hostActivity instanceof BaseWebViewActivity) {
                        PageJumpIn.jumpToLogin(hostActivity);
                    }
                }
            });
        }

        @JavascriptInterface
        public void androidShare(final String shareTitle, final String shareContent, final String shareUrl, final String shareImg, final String shareType) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hostActivity instanceof BaseWebViewActivity) {
                        ((BaseWebViewActivity) hostActivity).shareFromJs(shareTitle, shareContent, shareUrl, shareImg, shareType);
                    }
                }
            });
        }

        @JavascriptInterface
        public void androidWriteCode() {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hostActivity instanceof BaseWebViewActivity) {
                        ((BaseWebViewActivity) hostActivity).openInviteCode();
                    }
                }
            });
        }

        //复制微信号
        @JavascriptInterface
        public void copyWechat(final String code) {
            // "" + code turns a null argument into the text "null" rather than failing.
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //获取剪贴板管理器：
                    ClipboardManager cm = (ClipboardManager) hostActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // 创建普通字符型ClipData
                    ClipData mClipData = ClipData.newPlainText(null, "" + code);
                    // 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(mClipData);

                    ToastUtils.showToast("复制成功");
                }
            });
        }

        /**
         * Builds a signature for the page. The key:value pairs from all param maps are collected
         * and sorted, then the string is the URL, each entry followed by a comma, then the salt.
         * The trimmed MD5 of that string goes back through fn_fn. Example: url U with params
         * [{b:2},{a:1}] gives "Ua:1,b:2," + salt. Null params give U + salt.
         */
        @JavascriptInterface
        public void encrypted(String jsonParams) {
            // Gson returns null for empty or "null" input, so those calls produce no callback.
            WebBean webBean = new Gson().fromJson(jsonParams, WebBean.class);
            if (webBean != null) {

                List<String> list = new ArrayList<>();
                List<HashMap<String, String>> params = webBean.getParams();
                HashMap<String, String> tMap;
                String key, value;
                if (params != null) {
                    for (int i = 0; i < params.size(); i++) {
                        tMap = params.get(i);
                        for (Iterator iter = tMap.keySet().iterator(); iter.hasNext(); ) {
                            key = (String) iter.next();
                            value = tMap.get(key);
                            list.add(key + ":" + value);
                        }
                    }

                    // Sorting makes the signature independent of the order of maps and keys, and
                    // of HashMap iteration order.
                    Collections.sort(list);
                }

                StringBuilder sb = new StringBuilder();
                sb.append(webBean.getUrl());
                for (int i = 0; i < list.size(); i++) {
                    // every entry, including the last, is followed by a comma
                    sb.append(i == list.size() ? list.get(i) : list.get(i) + ",");
                }

                sb.append(StringUtils.getString(R.string.encrypt_salt));

                String signed = EncryptUtils.md5(sb.toString().trim()).trim();

                // callJsApi loads a URL on the WebView, so it must run on the UI thread.
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hostView.callJsApi(signed);
                    }
                });

            } else {
                return;
            }
        }

        /**
         * A null argument is ignored. Parsing happens on the bridge thread; only the navigation
         * runs on the UI thread.
         */
        @JavascriptInterface
        public void goAppView(String paramJson) {
            if (paramJson != null) {
                WebParamsBean bean = new Gson().fromJson(paramJson, WebParamsBean.class);
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (hostActivity instanceof BaseWebViewActivity) {
                            PageJumpIn.jumpToAppPage(hostActivity, bean);

                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public String jsGetToken() {
            JSONObject json = new JSONObject();
            try {
                json.put("token", Preferences.getUserInfo() == null ? "" : Preferences.getUserInfo().getToken());
                json.put("deviceId", GlobalParams.deviceId);
                json.put("version", "1.7.4");
                json.put("version_code", "17400");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();

        }

        //邀请好友
        @JavascriptInterface
        public void windowInvitationList() {
            // Opens the invitation list with an empty title and, unlike androidGetdz, appends no
            // token.
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hostActivity instanceof BaseWebViewActivity) {
                        PageJumpIn.jumpToWebView(hostActivity, StringUtils.getString(R.string.invitation_list_url), "");
                    }
                }
            });
        }
    }

}
