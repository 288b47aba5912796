/*
 * Runs the launch screen. onCreate clears a stored login that has no token and starts a background
 * refresh of the init config. It then updates the refresh-count flags from the cached config and
 * picks a GDT or CSJ opening ad, or a plain two-second wait. Lifecycle callbacks and the shared
 * resumed and pausedDuringAd flags decide when a finished or interrupted ad may move on. Three
 * handlers carry the delayed jumps, and onDestroy clears all of them.
 */
package com.elnevan.kupi.ui.splash;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.AdConfigBean;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.InitInfo;
import com.elnevan.kupi.config.TTAdManagerHolder;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.NotchScreenUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.StatusBarUtil;
import com.elnevan.kupi.utils.StringUtils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splash screen. Chooses an opening ad from the cached init config, or shows its own image, and
 * every path ends by calling PageJumpIn.jumpToHome and finishing.
 */
public class SplashActivity extends Activity implements SplashADListener {

    private RelativeLayout topLayout;
    /**
     * Set when the GDT ad is requested; onNoAD measures the elapsed wait from it.
     */
    private long startTime = 0L;

    /**
     * 是否可以跳转（页面在前台）
     */
    public boolean resumed = false;

    private SplashAD gdtSplashAd;

    private TTAdNative adNative;
    /**
     * Set by loadCsjAd. Together with pausedDuringAd it makes onResume jump straight home when the
     * app was stopped during the CSJ ad.
     */
    private boolean csjAdRequested;
    /**
     * 请求穿山甲广告后是否进入过后台
     */
    private boolean pausedDuringAd;
    private ViewGroup splashContainer;
    private TextView skipView;
    private Handler jumpHandler;
    /**
     * Minimum time in ms the splash stays up when GDT reports no ad; see onNoAD.
     */
    private int timeout = 2000;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView countdownView;
    /**
     * Countdown time left in ms, set to 5000 by startCountdown and lowered by 1000 on each tick.
     */
    private int remainingMillis;
    private final int MESSAGE_WHAT_COUNTDOWN = 1;
    /**
     * Ticks once a second on the thread that creates the activity. Each tick lowers the time,
     * shows the seconds left, and then either reschedules itself or jumps home. Trace: from 5000
     * it shows 4, 3, 2, 1, then shows 0 and calls jumpToMain, about five seconds after
     * startCountdown.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            remainingMillis -= 1000;
            countdownView.setText(StringUtils.getFormattedString(R.string.cunt_down, String.valueOf(remainingMillis / 1000)));
            if (remainingMillis > 0) {
                countdownHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_COUNTDOWN, 1000);
            } else {
                jumpToMain();
            }

        }
    };

    private void loadGdtSplashAd(Activity activity,
                                 final ViewGroup adParent, final View skipContainer,
                                 final String appId, final String posId, final SplashADListener adListener,
                                 final int fetchDelay) {
        // Records the request time that onNoAD measures from.
        startTime = System.currentTimeMillis();
        gdtSplashAd = new SplashAD(activity, adParent, skipContainer, appId, posId, adListener, fetchDelay);
    }

    /**
     * Decides whether the refresh count is shown this launch and stores the flag. On first launch
     * the config value "0" turns it on, "1" turns it off, and any other value leaves it unchanged.
     * On later launches it is on only when the gap since the stored last launch exceeds the
     * configured seconds. For example, "3600" with a launch two hours ago gives 7,200,000 >
     * 3,600,000 ms, so true. A null config changes nothing.
     */
    private void updateRefreshFlags(InitInfo info) {
        if (info == null) {
            return;
        }
        if (Preferences.getBoolean("first_launch", true)) {
            if ("0".equals(info.getRefreshDisplayOnInstalled())) {
                Preferences.putBoolean("is_show_refresh_count", true);
            } else if ("1".equals(info.getRefreshDisplayOnInstalled())) {
                Preferences.putBoolean("is_show_refresh_count", false);
            }
        } else {
            if (Preferences.getLong("last_time_launch_time", 0L) == 0L) {
                Preferences.putBoolean("is_show_refresh_count", false);
            } else if (System.currentTimeMillis() - Preferences.getLong("last_time_launch_time", 0L)
                    > Long.parseLong(info.getRefreshDisplayAfterLastOpendSeconds()) * 1000) {
                Preferences.putBoolean("is_show_refresh_count", true);
            } else {
                Preferences.putBoolean("is_show_refresh_count", false);
            }
        }
        // Written last so the next launch counts as a repeat launch and measures its gap from now.
        Preferences.putBoolean("first_launch", false);
        Preferences.putLong("last_time_launch_time", System.currentTimeMillis());
    }

    /**
     * GDT wins when both display flags are 1, and any value other than 1 falls through. A missing
     * config, or one with no enabled ad, shows the built-in image for two seconds.
     */
    private void showSplashAd(InitInfo info) {
        if (info == null || info.getAdconfig() == null) {
            jumpAfterDelay();
        } else {
            AdConfigBean adconfig = info.getAdconfig();
            if (adconfig.getTencentOpenScreenDisplay() == 1) {
                loadGdtAd();
            }
            else if (adconfig.getCsjOpenScreenDisplay() == 1) {
                loadCsjAd();
            }
            else {
                //展示自己的启动图片2s之后跳转
                jumpAfterDelay();
            }
        }
    }

    /**
     * Must run before showSplashAd, since the ad paths use splashContainer, skipView, adNative and
     * countdownView, which are set here. Tapping the countdown text leaves at once.
     */
    private void initViews() {
        skipView = findViewById(R.id.skip_view);
        splashContainer = findViewById(R.id.splash_container);
        adNative = TTAdManagerHolder.get().createAdNative(this);
        countdownView = findViewById(R.id.tv_skip_view);
        findViewById(R.id.tv_skip_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToMain();
            }
        });
    }

    private void loadCsjAd() {
        // Marked before the request so onStop and onResume treat the launch as a CSJ ad from here
        // on.
        csjAdRequested = true;
        String codeId = StringUtils.getString(R.string.tt_ad_splash_codeid);
        // Asks for a deep-link-capable ad at 1080 by 1920, with a 2000 ms load timeout passed as
        // the last argument below.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setImageAcceptedSize(1080, 1920)
                .build();
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            @MainThread
            public void onError(int i, String s) {
                // Load errors and timeouts go home at once.
                jumpToMain();
            }

            @Override
            @MainThread
            public void onTimeout() {
                jumpToMain();
            }

            @Override
            @MainThread
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // A null ad is ignored here.
                if (ttSplashAd == null) {
                    return;
                }

                View view = ttSplashAd.getSplashView();
                splashContainer.removeAllViews();
                splashContainer.addView(view);
                // The SDK countdown is turned off so the activity's own five-second countdown
                // drives the exit.
                ttSplashAd.setNotAllowSdkCountdown();//自定义倒计时
                startCountdown();

                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {

                    }

                    @Override
                    public void onAdShow(View view, int i) {

                    }

                    @Override
                    public void onAdSkip() {
                        jumpToMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        jumpToMain();
                    }
                });
            }
        }, 2000);


    }

    /**
     * Leaves immediately whether or not the activity is in the foreground, unlike
     * onSplashFinished.
     */
    private void jumpToMain() {
        PageJumpIn.jumpToHome(this);
        finish();
    }

    /**
     * Used when the GDT ad is dismissed. In the foreground it leaves at once. Otherwise it sets
     * resumed, so the next onResume sees true, calls back here and leaves then.
     */
    private void onSplashFinished() {
        if (resumed) {
            PageJumpIn.jumpToHome(this);
            finish();
        } else {
            resumed = true;
        }
    }

    /**
     * Only checks the phone-state and storage permissions and returns true when both are granted;
     * it requests nothing.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasRequiredPermissions() {
        List<String> perms = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            perms.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return perms.size() == 0;
    }

    /**
     * Shows 5 at once and schedules the first tick one second later; countdownHandler handles the
     * rest.
     */
    private void startCountdown() {
        countdownView.setVisibility(View.VISIBLE);
        countdownView.setText(StringUtils.getFormattedString(R.string.cunt_down, String.valueOf(5)));
        remainingMillis = 5000;
        countdownHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_COUNTDOWN, 1000);
    }

    /**
     * Below API 23 it stores the top bar height under video_page_height, minus the status bar
     * height on notched screens. The read is posted so it runs after layout, when the height is
     * known. From API 23 on it stores nothing.
     */
    void adjustTopLayout() {
        topLayout = findViewById(R.id.rlTop);
        if (Build.VERSION.SDK_INT < 23) {// 6.0以下记录顶部栏高度
            topLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (topLayout != null) {
                        int top = topLayout.getHeight();
                        Preferences.putInt("video_page_height",
                                NotchScreenUtils.hasNotch(SplashActivity.this)
                                        ? topLayout.getHeight() - StatusBarUtil.getStatusBarHeight((Context) SplashActivity.this) : top);
                    }
                }
            });
        }
    }

    /**
     * Shows the built-in image for 2000 ms, then goes home. The handler is kept in a field so
     * onDestroy can cancel the jump.
     */
    void jumpAfterDelay() {
        jumpHandler = new Handler();
        jumpHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PageJumpIn.jumpToHome(SplashActivity.this);
                finish();
            }
        }, 2000);
    }

    /**
     * Refreshes the cached init config in the background. Only a successful HTTP response with
     * code 1 stores the data and posts TYPE_INIT_CONFIG_SUCCESS; a failure leaves the old cache in
     * place.
     */
    void fetchInitConfig() {
        ServiceGenerator.getApiService().init().enqueue(new Callback<Bean<InitInfo>>() {
            @Override
            public void onResponse(Call<Bean<InitInfo>> call, Response<Bean<InitInfo>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 1) {
                        Preferences.putObject("publish_init_cache", response.body().getData());
                        BaseEvent event = EventFactory.createEvent();
                        event.type = "TYPE_INIT_CONFIG_SUCCESS";
                        EventBusUtils.post(event);
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean<InitInfo>> call, Throwable t) {
            }
        });
    }

    /**
     * A stored user whose token is empty is logged out; when no user is stored, nothing changes.
     */
    void ensureToken() {
        if (Preferences.getUserInfo() != null) {
            if (TextUtils.isEmpty(Preferences.getUserInfo().getToken())) {
                Preferences.clearLoginInfo();
            }
        }

    }

    /**
     * From API 23 on, missing permissions send the launch to the CSJ ad instead; below 23 the GDT
     * ad is always requested.
     */
    void loadGdtAd() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!hasRequiredPermissions()) {
                loadCsjAd();
                return;
            }
        }

        loadGdtSplashAd(this, splashContainer, skipView, StringUtils.getString(R.string.ad_gdt_app_id),
                StringUtils.getString(R.string.ad_gdt_kaiping_pos_id),
                this, 0);
    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADDismissed() {
        // Routes through onSplashFinished so that a dismissal while in the background waits for
        // the next onResume.
        this.onSplashFinished();
    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADPresent() {
        // The skip view becomes visible only once the ad is on screen.
        skipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        // Rounds to whole seconds; for example, 2600 ms shows 3.
        skipView.setText(String.format("%d|跳过", Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Runs before anything that may read login state.
        ensureToken();
        // 关闭友盟的log
        UMConfigure.setLogEnabled(false);
        fetchInitConfig();
        initViews();
        adjustTopLayout();

        // Read after fetchInitConfig starts, but that request completes asynchronously, so this
        // launch uses the config stored by an earlier one. On a first install this may be null,
        // which skips the ad.
        InitInfo info = Preferences.getObject("publish_init_cache", InitInfo.class);
        updateRefreshFlags(info);
        showSplashAd(info);

        //全屏，隐藏状态栏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending jumps and countdown ticks so none of them fires after the activity is
        // gone.
        mainHandler.removeCallbacksAndMessages(null);
        countdownHandler.removeCallbacksAndMessages(null);
        if (jumpHandler != null) {
            jumpHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home presses are consumed, so they cannot end the splash early.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNoAD(AdError adError) {
        // Pads the total wait up to timeout. For example, 500 ms after the request it waits
        // another 1500 ms, and anything past 2000 ms leaves at once.
        long alreadyDelayMills = System.currentTimeMillis() - startTime;
        long shouldDelayMills = alreadyDelayMills > timeout ? 0 : timeout - alreadyDelayMills;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PageJumpIn.jumpToHome(SplashActivity.this);
                SplashActivity.this.finish();
            }
        }, shouldDelayMills);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the activity as in the background, so a GDT dismissal now only records itself for
        // onResume.
        this.resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmEventUtils.onEvent(this, "start", "show", "page");
        AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "start", "show",
                String.valueOf(System.currentTimeMillis()), "page", "exp", "");
        MobclickAgent.onResume(this);
        // True here if onADDismissed arrived while the activity was paused, so the deferred jump
        // happens now. Setting it true afterwards lets a later dismissal jump immediately.
        if (resumed) {
            this.onSplashFinished();
        }
        resumed = true;
        //请求穿山甲广告后进入过后台，回到前台直接跳转
        if (csjAdRequested && pausedDuringAd) {
            // Coming back after onStop during a CSJ ad skips the rest of the ad, whose countdown
            // onStop has already stopped.
            this.jumpToMain();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the countdown so it cannot jump while hidden; onResume does the jump instead.
        if (csjAdRequested) {
            pausedDuringAd = true;
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }

}
