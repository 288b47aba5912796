/*
 * Shows a web page in a full-screen web view with its own back button, title text and share
 * button, built on BaseWebViewActivity. onCreate first reads the page URL, title and share fields
 * from the intent, then binds the views and loads the URL. It also hands the activity to the web
 * view through setBaseTitleActivity. setShareInfo, an override called from outside this class,
 * parses a JSON share description into the share fields and shows or hides the share button. A tap
 * on that button records a tracking event and opens a share dialog whose choice passes those
 * fields to shareTo.
 */
package com.elnevan.kupi.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.WebShareBean;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.DialogManager;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.widget.DialogView;
import com.elnevan.kupi.widget.WebViewWithProgressBar;

public class CommonWebviewActivity extends BaseWebViewActivity implements View.OnClickListener{

    /**
     * Page and share data. Most of it comes from intent extras in loadIntentExtras, and
     * setShareInfo later overwrites the share fields, so whichever ran last wins. shareImgUrl is
     * set only by setShareInfo, which is why the share calls pass an empty string in its place
     * when it is null or empty.
     */
    private String url, title, shareTitle, shareDesc, shareUrl, shareImgUrl, isShare, shareSource;
    private ImageView shareButton;
    private TextView titleView;
    private DialogView shareDialog;

    @Override
    public boolean isTitleBarShown() {
        return false;
    }

    @Override
    public int getExtraHeight() {
        return 0;
    }

    @Override
    public void setShareInfo(String shareInfo) {
        if (!TextUtils.isEmpty(shareInfo)) {
            shareButton.setVisibility(View.VISIBLE);
            Gson gson = new Gson();
            WebShareBean webShareBean = gson.fromJson(shareInfo, WebShareBean.class);
            shareTitle = webShareBean.getTitle();
            shareImgUrl = webShareBean.getImgUrl();
            shareDesc = webShareBean.getDesc();
            shareUrl = webShareBean.getPathUrl();
            shareSource = webShareBean.getSharesource();
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void reloadJsFunction() {
        if (webView != null) {
            webView.loadUrl(WebViewWithProgressBar.jsFunc);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_common_title;
    }

    @Override
    public int getTitleBarColor() {
        return titleBarColor;
    }

    @Override
    public int getTitleBarTextColor() {
        return titleBarTextColor;
    }

    @Override
    public void onClick(View view) {
        UmEventUtils.onEvent(this, "share_guide","action","show");
        AppTrackUpload.uploadEvent("", Preferences.getUserId(), "","share_guide" ,"action",String.valueOf(System.currentTimeMillis()),"show","clk","");

        // 分享弹窗
        shareDialog = DialogManager.showShareDialog(this, null, false, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_share_wechat:
                        shareTo("1", shareTitle, TextUtils.isEmpty(shareImgUrl) ? "" : shareImgUrl, shareDesc, shareUrl, shareSource);
                        break;
                    case R.id.rl_share_friend_circle:
                        shareTo("2", shareTitle, TextUtils.isEmpty(shareImgUrl) ? "" : shareImgUrl, shareDesc, shareUrl, shareSource);
                        break;
                    case R.id.rl_share_sina:
                        shareTo("3", shareTitle, TextUtils.isEmpty(shareImgUrl) ? "" : shareImgUrl, shareDesc, shareUrl, shareSource);
                        break;
                    case R.id.rl_share_qq:
                        shareTo("4", shareTitle, TextUtils.isEmpty(shareImgUrl) ? "" : shareImgUrl, shareDesc, shareUrl, shareSource);
                        break;
                    case R.id.rl_share_qzone:
                        shareTo("5", shareTitle, TextUtils.isEmpty(shareImgUrl) ? "" : shareImgUrl, shareDesc, shareUrl, shareSource);
                        break;
                    default:break;
                }
                // Runs after every branch, including default, so any click the dialog forwards
                // closes it. shareDialog is already assigned by the time a click can arrive.
                shareDialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, which reads url and title.
        loadIntentExtras();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The web view is torn down after the base class; guarded in case it was never assigned.
        super.onDestroy();
        if (webView != null)
            webView.onDestroy();
    }

    /**
     * Any missing extra leaves its field null. No image URL extra is read here.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("WEB_URL");
            title = intent.getStringExtra("WEB_TITLE");
            isShare = intent.getStringExtra("WEB_SHARE_ISSHARE");
            shareDesc = intent.getStringExtra("WEB_SHARE_DESC");
            shareTitle = intent.getStringExtra("WEB_SHARE_TITLE");
            shareUrl = intent.getStringExtra("WEB_SHARE_URL");
            shareSource = intent.getStringExtra("WEB_SHARE_SOURCE");
        }
    }

    /**
     * The title from the intent wins; the page's own title is shown only when the intent gave
     * none. With an empty or null URL a toast is shown and nothing is loaded. The views are still
     * bound in that case, so the back button keeps working.
     */
    private void initViews() {
        setContentView(R.layout.activity_base_webview);
        shareButton = (ImageView) findViewById(R.id.img_share);
        shareButton.setOnClickListener(this);
        ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.webview_title);
        webView = (WebViewWithProgressBar) findViewById(R.id.webview_wwpb);
        webView.setListener(new WebViewWithProgressBar.onListener() {
            @Override
            public void onTitleReceived(String title) {
                // CommonWebviewActivity.this.title is the intent title, shadowed here by the
                // parameter of the same name.
                if (TextUtils.isEmpty(CommonWebviewActivity.this.title))
                    titleView.setText(title);
            }
        });
        titleView.setText(title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast("\u65e0\u6570\u636e");
            return;
        }
        // The activity is handed to the web view before the load starts.
        webView.setBaseTitleActivity(this);
        webView.loadUrl(url);
    }
}
