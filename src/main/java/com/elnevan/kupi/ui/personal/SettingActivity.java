/*
 * Runs the settings screen: it wires each item row and two switches, and for each action it
 * records tracking events and then navigates, clears caches, checks for updates or logs out.
 * Constructing SettingPresenter links it back through setPresenter. The presenter then calls
 * showLoading, hideLoading, onVersionChecked and setCacheSize on this activity. Login state is
 * read from Preferences, mostly as a user id of "0" meaning logged out, and the logout button's
 * text is refreshed from it on create and on every resume. onCreate must find views before binding
 * listeners and create the presenter before onResume runs.
 */
package com.elnevan.kupi.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.elnevan.kupi.KuPiApplication;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.VersionBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.service.DownloadService;
import com.elnevan.kupi.ui.base.BaseCommonTitleActivity;
import com.elnevan.kupi.ui.home.fragment.personal.PersonCacheUtil;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ACache;
import com.elnevan.kupi.utils.DialogManager;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.PlayVideoHelper;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.SystemUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.websocket.WsManager;
import com.elnevan.kupi.widget.DialogView;
import com.elnevan.kupi.widget.PersonalItemView;

import io.rong.imkit.RongIM;

public class SettingActivity extends BaseCommonTitleActivity implements View.OnClickListener, SettingContract.ISettingView {
    /**
     * Set when the update dialog is shown and read by that dialog's own click listener so it can
     * dismiss itself.
     */
    DialogView versionDialog;
    private ImageView backButton;
    private PersonalItemView suggestItem;
    private PersonalItemView clearCacheItem;
    private PersonalItemView communicationItem;
    private PersonalItemView aboutItem;
    private PersonalItemView accountNumItem;
    private PersonalItemView blacklistItem;
    private SettingContract.ISettingPresenter presenter;
    private TextView logoutButton;
    private DialogView logoutDialog;
    private Switch playVideoSwitch;
    private Switch nightModeSwitch;
    private PersonalItemView checkVersionItem;
    /**
     * Cleared on the first onResume, so the "enter" exposure event fires once per activity
     * instance and not each time the user returns to it.
     */
    private boolean isFirstEnter = true;

    /**
     * The presenter is not stored here; its constructor calls setPresenter(this), which fills the
     * presenter field as a side effect.
     */
    private void initPresenter() {
        new SettingPresenter(this);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);

        accountNumItem.setOnClickListener(this);
        suggestItem.setOnClickListener(this);
        clearCacheItem.setOnClickListener(this);
        communicationItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        checkVersionItem.setOnClickListener(this);
        blacklistItem.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        // Listeners are attached after initViews has set the switches from stored state, so that
        // initial setChecked produces no tracking events and no writes.
        playVideoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UmEventUtils.onEvent(SettingActivity.this, "setting", "action", "video_auto");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "setting",
                        "action", String.valueOf(System.currentTimeMillis()), "video_auto", "clk", "");
                // Auto-play is stored through PlayVideoHelper, which initViews reads back to set
                // this switch.
                PlayVideoHelper.getInstance().setAutoPlay(isChecked);
            }
        });
        nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UmEventUtils.onEvent(SettingActivity.this, "setting", "action", "night_mode");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "setting",
                        "action", String.valueOf(System.currentTimeMillis()), "night_mode", "clk", "");
                // The flag written here is what initViews reads to restore the switch on the next
                // visit; dimming is applied to this window through setWindowBrightness.
                if (isChecked) {
                    setWindowBrightness(0.05f);
                    Preferences.putBoolean("is_open_night_mode", true);
                } else {
                    Preferences.putBoolean("is_open_night_mode", false);
                    setWindowBrightness(-1);
                }
            }
        });
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        accountNumItem = (PersonalItemView) findViewById(R.id.layout_account_num);
        suggestItem = (PersonalItemView) findViewById(R.id.layout_suggest);
        clearCacheItem = (PersonalItemView) findViewById(R.id.layout_clear_cache);
        communicationItem = (PersonalItemView) findViewById(R.id.layout_communication);
        blacklistItem = (PersonalItemView) findViewById(R.id.layout_blacklist);
        aboutItem = (PersonalItemView) findViewById(R.id.layout_about);
        checkVersionItem = (PersonalItemView) findViewById(R.id.layout_check_version);
        logoutButton = (TextView) findViewById(R.id.tv_logout_button);
        playVideoSwitch = (Switch) findViewById(R.id.play_video_switch);
        // Switch states are restored before bindListeners runs, which keeps these calls from
        // triggering the change handlers.
        playVideoSwitch.setChecked(PlayVideoHelper.getInstance().isAutoPlayEnabled());
        nightModeSwitch = (Switch) findViewById(R.id.night_pattern_switch);
        nightModeSwitch.setChecked(Preferences.getBoolean("is_open_night_mode", false));
        communicationItem.setRightContent(StringUtils.getString(R.string.default_qq_group));
        checkVersionItem.setRightContent(SystemUtils.getVersionName(KuPiApplication.getAppContext()));
        // A stored user id of "0" is treated as logged out, so the button offers login instead of
        // logout; onResume repeats this check.
        logoutButton.setText(StringUtils.getString(Preferences.getUserId().equals("0") ? R.string.login : R.string.logout));
    }

    /**
     * Clears stored session data, the personal cache and the RongIM session. It then posts a
     * TYPE_LOGOUT_SUCCESS event for other screens, disconnects the websocket and closes this
     * screen.
     */
    private void logout() {
        Preferences.remove("online_duration");
        Preferences.remove("today_finish_task");
        Preferences.clearLoginInfo();
        PersonCacheUtil.clear();
        RongIM.getInstance().logout();
        logoutButton.setText(StringUtils.getString(R.string.login));
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_LOGOUT_SUCCESS";
        EventBusUtils.post(event);
        WsManager.getInstance(KuPiApplication.getAppContext()).disconnect(KuPiApplication.getAppContext());
        finish();
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    /**
     * The update dialog appears only when the bean and its APK URL are present, the local version
     * code is non-empty, and the remote code is strictly greater. For example, remote 12 against
     * local "11" opens the dialog, while remote 11 against "11" shows the up-to-date toast.
     */
    @Override
    public void onVersionChecked(final VersionBean versionBean) {
        if (versionBean == null || TextUtils.isEmpty(versionBean.getApkUrl()) || TextUtils.isEmpty(SystemUtils.getVersionCode(this))
                || !(versionBean.getVersionCode() > Integer.parseInt(SystemUtils.getVersionCode(this)))) {
            ToastUtils.showToast("你已经是最新版本了");
        } else {
            showUpdateDialog(versionBean);
        }
    }

    @Override
    public void setPresenter(SettingContract.ISettingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isTitleBarShown() {
        return false;
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    /**
     * The version response arrives asynchronously, so the activity may already be finishing; in
     * that case, or with no bean, nothing is shown.
     */
    void showUpdateDialog(final VersionBean versionBean) {
        if (isFinishing()) {
            return;
        }
        if (versionBean == null) {
            return;
        }
        versionDialog = DialogManager.showVersionDialog(this, versionBean.getVersionDesc(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any button dismisses the dialog; only the confirm button starts DownloadService,
                // passing the APK URL as the "downloadUrl" extra.
                versionDialog.dismiss();
                if (view.getId() == R.id.tv_ok) {
                    ToastUtils.showToast("正在下载");
                    Intent downloadService = new Intent(getApplicationContext(), DownloadService.class);
                    downloadService.putExtra("downloadUrl", versionBean.getApkUrl());
                    startService(downloadService);
                }
            }
        });
    }

    @Override
    public void setCacheSize(String size) {
        clearCacheItem.setRightContent(size);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_account_num:
                // Here a non-null stored user info decides whether the user is logged in, rather
                // than the user id check used for the logout button.
                if (Preferences.getUserInfo() != null) {
                    PageJumpIn.jumpToEditProfile(this);
                } else {
                    PageJumpIn.jumpToLogin(this);
                }
                break;
            case R.id.layout_blacklist:
                if (Preferences.getUserInfo() != null) {
                    PageJumpIn.jumpToWebView(this, StringUtils.getString(R.string.blacklist_url), "");
                } else {
                    PageJumpIn.jumpToLogin(this);
                }
                break;
            case R.id.layout_suggest:
                UmEventUtils.onEvent(this, "setting", "action", "advice");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "setting",
                        "action", String.valueOf(System.currentTimeMillis()), "advice", "clk", "");
                FeedbackAPI.setBackIcon(R.mipmap.back_icon);
                FeedbackAPI.openFeedbackActivity();
                break;
            case R.id.layout_clear_cache:
                UmEventUtils.onEvent(this, "setting", "action", "clear_cache");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "setting",
                        "action", String.valueOf(System.currentTimeMillis()), "clear_cache", "clk", "");
                // The toast appears before clearing starts. The presenter wipes the file caches
                // and resets the shown size to "0M", and ACache is cleared afterwards.
                ToastUtils.showToast(StringUtils.getString(R.string.clear_finish));
                presenter.clearCache(SettingActivity.this);
                ACache.get(SettingActivity.this).clear();
                break;
            case R.id.layout_communication:
                break;
            case R.id.layout_about:
                UmEventUtils.onEvent(this, "setting", "action", "about");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "setting",
                        "action", String.valueOf(System.currentTimeMillis()), "about", "clk", "");
                PageJumpIn.jumpToWebView(this, StringUtils.getString(R.string.about_url), "");
                break;
            case R.id.layout_check_version:
                // Loading is shown by the presenter and hidden on both success and failure; a
                // result reaches onVersionChecked only on success.
                presenter.checkVersion();
                break;
            case R.id.tv_logout_button:
                // Logout goes through a confirmation dialog and needs network access; without it
                // only the failure toast appears. A logged-out user is sent to login instead.
                if (!Preferences.getUserId().equals("0")) {
                    UmEventUtils.onEvent(this, "setting", "action", "sign_out");
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "setting",
                            "action", String.valueOf(System.currentTimeMillis()), "sign_out", "clk", "");
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        logoutDialog = DialogManager.showLogoutDialog(this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // logout() finishes the activity before the dialog is dismissed
                                // here.
                                logout();
                                logoutDialog.dismiss();
                            }
                        });
                    } else {
                        ToastUtils.showToast(StringUtils.getString(R.string.logout_fail));
                    }
                } else {
                    PageJumpIn.jumpToLogin(this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);

        initViews();

        bindListeners();

        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume so the size shown reflects changes made while away. The
        // button text is refreshed too, since the user may have just logged in.
        presenter.calculateCacheSize(this);
        logoutButton.setText(StringUtils.getString(Preferences.getUserId().equals("0") ? R.string.login : R.string.logout));

        if (isFirstEnter) {
            isFirstEnter = false;
            UmEventUtils.onEvent(SettingActivity.this, "setting", "action", "enter");
            AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "setting",
                    "action", String.valueOf(System.currentTimeMillis()), "enter", "exp", "");
        }
    }
}
