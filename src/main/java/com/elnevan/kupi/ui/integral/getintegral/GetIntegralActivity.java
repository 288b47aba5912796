/*
 * Shows the daily bean-earning task screen: a seven-day sign-in strip, a row per task with its
 * reward and status, and an online-time counter. The presenter loads a TaskStatusBean that
 * renderTaskStatus draws; completed tasks get a greyed "completed" label and pending ones stay
 * clickable, with onClick starting sign-in, invitation code entry, sharing or navigation. Any bean
 * change posts a TYPE_BEAN_NUM_CHANGE event that this activity also receives, which reloads the
 * statuses. The online timer keeps its start time in the OnlineTimer singleton, ticks once a
 * second through timerHandler while resumed, and is moved forward to match the server's stage.
 */
package com.elnevan.kupi.ui.integral.getintegral;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.SigninTaskAdapter;
import com.elnevan.kupi.bean.SigninBean;
import com.elnevan.kupi.bean.TaskStatusBean;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.DialogManager;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.OnlineTimer;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ProgressBarUtils;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.StatusBarUtil;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.TimeUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.widget.DialogView;
import com.elnevan.kupi.widget.GridSpacingItemDecoration;
import com.elnevan.kupi.widget.gridpwd.GridPasswordView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;

public class GetIntegralActivity extends BaseTitleFullScreenActivity implements View.OnClickListener, GetIntegralContract.IGetIntegralView {
    // 总在线时长,默认30分钟
    private long MAX_PLAY_TIME = 30 * 60 * 1000l;
    /**
     * Lets onResume send the page exposure analytics only once per activity instance, not on every
     * return to the screen.
     */
    private boolean isFirstResume = true;
    private DialogView shareDialog;
    /**
     * Display pattern from TimeUtils for MAX_PLAY_TIME, built once in initViews and used by every
     * tick.
     */
    private String timeFormat;
    // 在线计时开始时间
    private long startOnlineTime;
    /**
     * Elapsed online milliseconds, recomputed as now minus startOnlineTime before each use.
     */
    private long currentTime;
    private SigninTaskAdapter adapter;
    private View signinDivider;

    private View statusBarView;
    private ProgressBar progress;
    private View layout_loading;

    private GetIntegralContract.IGetIntegralPresenter presenter;

    private TextView tvSignInNum;
    private TextView tvSignInStatus;
    private TextView tvDownloadStatus;
    private TextView tvDownloadNum;
    private TextView tvPhoneNum;
    private TextView tvPhoneStatus;
    private TextView tvInviteNum;
    private TextView tvInviteStatus;
    private TextView tvInvitationCodeNum;
    private TextView tvInvitationCodeStatus;
    private ImageView ivEarnBeans;

    private TextView tv_online_obtain_beans;
    private TextView tv_online_status;

    private TextView tv_first_publish_obtain_beans;
    private TextView tv_first_publish_status;

    private TextView tv_first_comment_obtain_beans;
    private TextView tv_first_comment_status;

    private TextView tv_share_obtain_beans;
    private TextView tv_share_status;
    private TextView tv_online_title;

    private DialogView signinDialog;
    private RecyclerView recyclerView;

    // 任务状态
    private TaskStatusBean taskStatusBean;

    /**
     * Shows the loading overlay when a share starts and hides it on error; success and cancel
     * leave it up, and onPause hides it.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            showLoading();
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            hideLoading();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    /**
     * The publish, comment and share labels keep their listeners for good, so onClick compares
     * their text with the completed string instead of relying on listeners being removed.
     */
    private void setClickListeners() {
        tv_first_publish_status.setOnClickListener(this);
        tv_first_comment_status.setOnClickListener(this);
        tv_online_status.setText("");
        tv_share_status.setOnClickListener(this);
    }

    /**
     * Opens the invitation code dialog; the OK button submits only codes of four or more
     * characters after trimming, otherwise it shows a toast and leaves the dialog open.
     */
    private void showInvitationCodeDialog() {
        final DialogView dialog = DialogManager.showInvitationCodeDialog(this);
        if (dialog.getContentView() != null) {
            final GridPasswordView passwordView = (GridPasswordView) dialog.getContentView().findViewById(R.id.id_invitation_code);
            dialog.getContentView().findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code = passwordView.getPassWord().trim();
                    if (TextUtils.isEmpty(code) || code.length() < 4) {
                        ToastUtils.showToast("请正确输入邀请码");
                        return;
                    }

                    if (presenter != null) {
                        presenter.submitInvitationCode(code);
                    }

                    dialog.dismiss();
                }
            });

            // Runs 200 ms later on the main thread, after the dialog call above has returned, so
            // the keyboard focus request reaches a displayed input.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (passwordView != null) {
                        passwordView.forceInputViewGetFocus();
                    }
                }
            }, 200);
        }
    }

    /**
     * Returns true only when storage permissions were missing and a request with code 103 was
     * started, which makes share abort; below API 23 and for every platform other than the one
     * checked here it returns false.
     */
    private Boolean checkSharePermission(SHARE_MEDIA platform) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (platform == SHARE_MEDIA.QQ) {
                List<String> permissionsList = findDeniedPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionsList.size() > 0) {
                    PermissionGen.with(GetIntegralActivity.this).addRequestCode(103).permissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE).request();
                    return true;
                }
                return false;
            }
            return false;
        } else {
            return false;
        }

    }

    /**
     * Uses the same URL as both the shared image and its thumbnail, and registers umShareListener
     * to drive the loading overlay.
     */
    private void share(SHARE_MEDIA platform, String fxUrl) {
        if (checkSharePermission(platform)) {
            return;
        }
        UMImage image = new UMImage(this, fxUrl);//网络图片
        image.setThumb(new UMImage(this, fxUrl));
        new ShareAction(this).setCallback(umShareListener).setPlatform(platform)
                .withMedia(image)
                .share();
    }

    private void showShareDialog(final String fxUrl) {
        // Every click in the share dialog dismisses it, including clicks on ids that match no
        // platform case.
        shareDialog = DialogManager.showShareDialog(GetIntegralActivity.this, null, false, false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.rl_share_friend_circle:
                        share(SHARE_MEDIA.WEIXIN_CIRCLE, fxUrl);
                        break;
                    case R.id.rl_share_wechat:
                        share(SHARE_MEDIA.WEIXIN, fxUrl);
                        break;
                    case R.id.rl_share_qq:
                        share(SHARE_MEDIA.QQ, fxUrl);
                        break;
                    case R.id.rl_share_qzone:
                        share(SHARE_MEDIA.QZONE, fxUrl);
                        break;
                    case R.id.rl_share_sina:
                        share(SHARE_MEDIA.SINA, fxUrl);
                        break;
                }
                shareDialog.dismiss();
            }
        });
    }


    @Override
    public void notifyBeanNumChanged() {
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_BEAN_NUM_CHANGE";
        EventBusUtils.post(event);
    }


    /**
     * Only from Lollipop on does it give the placeholder view the status bar's height, so the
     * full-screen layout starts below the status bar.
     */
    void adjustStatusBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
            lp.height = StatusBarUtil.getStatusBarHeight((Context) this);

        }
    }

    /**
     * Completed tasks get the completed text, a transparent background, grey text and 14dp;
     * pending ones get the tag background, red text, 13dp and this activity as click listener.
     * Callers set the pending wording themselves before calling.
     */
    void setTaskState(TextView statusTv, boolean isCompleted) {
        float size = 13f;
        if (isCompleted) {
            statusTv.setText(StringUtils.getString(R.string.completed));
            statusTv.setBackgroundResource(R.color.transparent);
            statusTv.setTextColor(ContextCompat.getColor(this, R.color.color_A8A8A8));
            size = 14f;
        } else {
            statusTv.setOnClickListener(this);
            statusTv.setBackgroundResource(R.drawable.integral_tag_bg);
            statusTv.setTextColor(ContextCompat.getColor(this, R.color.color_FF5B46));
            size = 13f;
        }
        statusTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }


    @Override
    public void showSigninDialog(SigninBean signinBean) {
        // Signing in changes the bean count, so the same event is posted and the task list reloads
        // through handleEvent.
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_BEAN_NUM_CHANGE";
        EventBusUtils.post(event);

        // Dismisses any earlier sign-in dialog first so only one is ever on screen.
        if (signinDialog != null) {
            signinDialog.dismiss();
        }
        signinDialog = DialogManager.showSigninDialog(this, signinBean, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imgCancel:
                        signinDialog.dismiss();
                        break;
                }
            }
        });
    }

    @Override
    public void renderTaskStatus(TaskStatusBean bean) {
        taskStatusBean = bean;
        if (bean != null) {
            if (bean.getSignInStatus() != null) {
                List list = new ArrayList<>();
                if (bean.getSignInStatus() != null) {
                    // The strip is a seven-column grid, so only the first seven entries are kept;
                    // for example, ten entries show indexes 0 to 6.
                    if (bean.getSignInStatus().size() > 7) {
                        for (int i = 0; i < 7; i++) {
                            list.add(bean.getSignInStatus().get(i));
                        }
                    } else {
                        list.addAll(bean.getSignInStatus());
                    }
                }
                signinDivider.setVisibility(View.VISIBLE);
                adapter.setNewData(list);
            }
        }
        // setTaskState(true) does not remove listeners, so these four are cleared up front and
        // only tasks rendered as pending get one back.
        tvSignInStatus.setOnClickListener(null);
        tvPhoneStatus.setOnClickListener(null);
        tvInviteStatus.setOnClickListener(null);
        tvInvitationCodeStatus.setOnClickListener(null);
        if (bean != null) {
            if (bean.getTaskStatus() != null) {
                if (bean.getTaskStatus().getSignin() != null) {
                    tvSignInNum.setText(StringUtils.getFormattedString(R.string.add_bean, bean.getTaskStatus().getSignin().getNum()));
                    if (bean.getTaskStatus().getSignin().isStatus()) {
                        setTaskState(tvSignInStatus, true);
                    } else {
                        tvSignInStatus.setText(StringUtils.getString(R.string.waiting_sign));
                        setTaskState(tvSignInStatus, false);
                    }
                }


                if (bean.getTaskStatus().getDownload() != null) {
                    tvDownloadNum.setText(StringUtils.getFormattedString(R.string.add_bean, bean.getTaskStatus().getDownload().getNum()));
                }

                if (bean.getTaskStatus().getPhone() != null) {
                    tvPhoneNum.setText(StringUtils.getFormattedString(R.string.add_bean, bean.getTaskStatus().getPhone().getNum()));
                    if (bean.getTaskStatus().getPhone().isStatus()) {
                        setTaskState(tvPhoneStatus, true);
                    } else {
                        tvPhoneStatus.setText(StringUtils.getString(R.string.waiting_register));
                        setTaskState(tvPhoneStatus, false);
                    }
                }

                if (bean.getTaskStatus().getInvite() != null) {
                    tvInviteNum.setText(StringUtils.getFormattedString(R.string.add_bean, bean.getTaskStatus().getInvite().getNum()));
                    if (bean.getTaskStatus().getInvite().isStatus()) {
                        setTaskState(tvInviteStatus, true);
                    } else {
                        tvInviteStatus.setText(StringUtils.getString(R.string.waiting_invitation));
                        setTaskState(tvInviteStatus, false);
                    }
                }

                if (bean.getTaskStatus().getBeinvited() != null) {
                    tvInvitationCodeNum.setText(StringUtils.getFormattedString(R.string.add_bean, bean.getTaskStatus().getBeinvited().getNum()));
                    if (bean.getTaskStatus().getBeinvited().isStatus()) {
                        setTaskState(tvInvitationCodeStatus, true);
                    } else {
                        tvInvitationCodeStatus.setText(StringUtils.getString(R.string.waiting_input));
                        setTaskState(tvInvitationCodeStatus, false);
                    }
                }

                // Online task: a finished server status stops the timer; otherwise the server's
                // stage can move the local start time earlier so the counter never lags behind the
                // stage already reached.
                if (bean.getTaskStatus().getOnlinetime() != null) {
                    TaskStatusBean.Status onlineStatus = bean.getTaskStatus().getOnlinetime();
                    boolean finished = false;
                    if (onlineStatus.isStatus()) {
                        // 完成任务 停止计时
                        timerHandler.removeMessages(1);
                        tv_online_title.setText("在线时长" + "30" + "分钟");
                        tv_online_obtain_beans.setText(StringUtils.getFormattedString(R.string.add_bean, "30"));
                        finished = true;
                    } else {
                        // Elapsed time is measured from the start time onResume last read.
                        currentTime = System.currentTimeMillis() - startOnlineTime;

                        if ("2".equals(onlineStatus.getStage())) {
                            // Stage "2" with at most five minutes counted: the start moves five
                            // minutes earlier, so three minutes counted becomes eight and the
                            // target shows fifteen.
                            if (currentTime <= 5 * 60 * 1000) {
                                // 调整时间
                                OnlineTimer.getInstance().setStartTime(startOnlineTime - (15 - 10) * 60 * 1000);
                                // The shifted start is also written to the singleton, so the next
                                // onResume reads the same value.
                                startOnlineTime = OnlineTimer.getInstance().getStartTime();
                                tv_online_title.setText("在线时长" + "15" + "分钟");
                                tv_online_obtain_beans.setText(StringUtils.getFormattedString(R.string.add_bean, "15"));
                            }

                            // Between 15 and 25 minutes the start moves fifteen minutes earlier,
                            // so 20 minutes becomes 35. The check below still uses the unshifted
                            // value, so it does not finish here.
                            if (currentTime > 15 * 60 * 1000 && currentTime < 25 * 60 * 1000) {
                                // 调整时间
                                OnlineTimer.getInstance().setStartTime(startOnlineTime - (30 - 15) * 60 * 1000);
                                startOnlineTime = OnlineTimer.getInstance().getStartTime();
                                tv_online_title.setText("在线时长" + "30" + "分钟");
                                tv_online_obtain_beans.setText(StringUtils.getFormattedString(R.string.add_bean, "30"));
                            }

                            // Twenty-five minutes or more in stage "2" ends the task, for example
                            // at 27 minutes.
                            if (currentTime >= 25 * 60 * 1000) {
                                // 停止计时
                                timerHandler.removeMessages(1);
                                tv_online_title.setText("在线时长" + "30" + "分钟");
                                tv_online_obtain_beans.setText(StringUtils.getFormattedString(R.string.add_bean, "30"));
                                finished = true;
                            }


                        } else if ("3".equals(onlineStatus.getStage())) {
                            // Stage "3" under fifteen minutes jumps fifteen minutes forward, so
                            // ten minutes counted becomes twenty-five.
                            if (currentTime < 15 * 60 * 1000) {

                                // 调整时间
                                OnlineTimer.getInstance().setStartTime(startOnlineTime - (30 - 15) * 60 * 1000);
                                startOnlineTime = OnlineTimer.getInstance().getStartTime();
                                tv_online_title.setText("在线时长" + "30" + "分钟");
                                tv_online_obtain_beans.setText(StringUtils.getFormattedString(R.string.add_bean, "30"));
                            }
                            if (currentTime >= MAX_PLAY_TIME) {
                                // 停止计时
                                timerHandler.removeMessages(1);
                                tv_online_title.setText("在线时长" + "30" + "分钟");
                                tv_online_obtain_beans.setText(StringUtils.getFormattedString(R.string.add_bean, "30"));
                                finished = true;
                            }
                        }
                    }
                    // Finishing clears the OnlineTimer and stores the today_finish_task flag,
                    // which makes onResume show the completed state without restarting the timer.
                    if (finished) {
                        setTaskState(tv_online_status, true);
                        // 清除计时器
                        OnlineTimer.getInstance().clear();
                        Preferences.putBoolean("today_finish_task", true);
                    }
                }

                if (bean.getTaskStatus().getPublish() != null) {

                    tv_first_publish_obtain_beans.setText(StringUtils.getFormattedString(R.string.add_bean, bean.getTaskStatus().getPublish().getNum()));
                    if (bean.getTaskStatus().getPublish().isStatus()) {
                        setTaskState(tv_first_publish_status, true);
                    } else {
                        tv_first_publish_status.setText(StringUtils.getString(R.string.waiting_publish));
                        setTaskState(tv_first_publish_status, false);
                    }
                }

                if (bean.getTaskStatus().getComment() != null) {
                    tv_first_comment_obtain_beans.setText(StringUtils.getFormattedString(R.string.add_bean, bean.getTaskStatus().getComment().getNum()));
                    if (bean.getTaskStatus().getComment().isStatus()) {
                        setTaskState(tv_first_comment_status, true);
                    } else {
                        tv_first_comment_status.setText(StringUtils.getString(R.string.waiting_comment));
                        setTaskState(tv_first_comment_status, false);
                    }
                }

                if (bean.getTaskStatus().getShare() != null) {
                    tv_share_obtain_beans.setText(StringUtils.getFormattedString(R.string.add_bean, bean.getTaskStatus().getShare().getNum()));
                    if (bean.getTaskStatus().getShare().isStatus()) {
                        setTaskState(tv_share_status, true);
                    } else {
                        tv_share_status.setText(StringUtils.getString(R.string.waiting_share));
                        setTaskState(tv_share_status, false);
                    }
                }
            }
        }
    }

    @Override
    public void setPresenter(GetIntegralContract.IGetIntegralPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Must run before anything else in onCreate, since every later step uses the views and adapter
     * found here.
     */
    void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        signinDivider = findViewById(R.id.line);
        statusBarView = findViewById(R.id.status_bar);
        progress = (ProgressBar) findViewById(R.id.id_loading);
        layout_loading = findViewById(R.id.layout_loading);
        ProgressBarUtils.setProgressColor(this, R.color.color_FFDD00, progress);

        tvSignInNum = (TextView) findViewById(R.id.tvSignInNum);
        tvSignInStatus = (TextView) findViewById(R.id.tvSignInStatus);
        tvDownloadStatus = (TextView) findViewById(R.id.tvDownloadStatus);
        tvDownloadNum = (TextView) findViewById(R.id.tvDownloadNum);
        tvPhoneNum = (TextView) findViewById(R.id.tvPhoneNum);
        tvPhoneStatus = (TextView) findViewById(R.id.tvPhoneStatus);
        tvInviteNum = (TextView) findViewById(R.id.tvInviteNum);
        tvInviteStatus = (TextView) findViewById(R.id.tvInviteStatus);
        tvInvitationCodeNum = (TextView) findViewById(R.id.tvInvitationCodeNum);
        tvInvitationCodeStatus = (TextView) findViewById(R.id.tvInvitationCodeStatus);
        ivEarnBeans = (ImageView) findViewById(R.id.ivEarnBeans);


        tv_online_obtain_beans = (TextView) findViewById(R.id.tv_online_obtain_beans);
        tv_online_status = (TextView) findViewById(R.id.tv_online_status);


        tv_first_publish_obtain_beans = (TextView) findViewById(R.id.tv_first_publish_obtain_beans);
        tv_first_publish_status = (TextView) findViewById(R.id.tv_first_publish_status);

        tv_first_comment_obtain_beans = (TextView) findViewById(R.id.tv_first_comment_obtain_beans);
        tv_first_comment_status = (TextView) findViewById(R.id.tv_first_comment_status);

        tv_share_obtain_beans = (TextView) findViewById(R.id.tv_share_obtain_beans);
        tv_share_status = (TextView) findViewById(R.id.tv_share_status);

        tv_online_title = (TextView) findViewById(R.id.tv_online_title);
        ivEarnBeans.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 7));
        // Spacing equals screen width minus 30dp of padding and seven 38dp cells, split over six
        // gaps; a 360 px screen at one pixel per dp gives (360 - 30 - 266) / 6 = 10 px.
        int screenWidth = ScreenUtils.getScreenWidth((Context) this) - ScreenUtils.dp2px(this, 30.0F) - ScreenUtils.dp2px(this, 38.0F) * 7;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(7, screenWidth / 6, false));
        adapter = new SigninTaskAdapter();
        recyclerView.setAdapter(adapter);

        timeFormat = TimeUtils.getFormatPattern(MAX_PLAY_TIME);
    }

    /**
     * Calls loadTaskStatus on the presenter field, which only setPresenter assigns, so the new
     * presenter must hand itself back through setPresenter during construction.
     */
    void loadData() {
        new GetIntegralPresenter(this);
        presenter.loadTaskStatus(true);
        // Starts the online label in the pending style so it is clickable before any status
        // arrives.
        setTaskState(tv_online_status, false);
    }

    @Override
    public void showLoading() {
        layout_loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.showToast(msg);
    }


    @Override
    public void hideLoading() {
        layout_loading.setVisibility(View.GONE);
    }


    @Override
    public void onNetworkError() {
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void onRequestError() {
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event != null) {
            if ("TYPE_BEAN_NUM_CHANGE".equals(event.type)) {
                presenter.loadTaskStatus(false);
            }
        }
    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finishPage();
                break;

            // Logs the click to both analytics channels before asking the presenter to sign in.
            case R.id.tvSignInStatus:
                UmEventUtils.onEvent(GetIntegralActivity.this, "check_in", "page", "task");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "check_in", "page", System.currentTimeMillis() + "", "task", "clk", "");

                presenter.signIn();
                break;
            case R.id.tvPhoneStatus: {
                PageJumpIn.jumpToLogin(this, "bindphone");
                break;
            }
            case R.id.tvInvitationCodeStatus: {
                // Blocks only a known user with no bound mobile; with no stored user info the
                // dialog still opens.
                if (Preferences.getUserInfo() != null && TextUtils.isEmpty(Preferences.getUserInfo().getMobile())) {
                    ToastUtils.showToast("需要绑定手机号才能输入邀请码");
                } else {
                    showInvitationCodeDialog();
                }
                break;
            }

            case R.id.tvInviteStatus://邀请好友
                String shareInvitationUrl = StringUtils.getString(R.string.user_invitation);
                // Adds the user's token as a query parameter only when user info is stored;
                // otherwise the plain page URL opens.
                if (Preferences.getUserInfo() != null)
                    shareInvitationUrl += "?token=" + Preferences.getUserInfo().getToken();
                PageJumpIn.jumpToWebView(this, shareInvitationUrl, StringUtils.getString(R.string.invite_friend));
                break;

            case R.id.ivEarnBeans:// 挣一豆夹
                String shareUrl = StringUtils.getString(R.string.user_earn_beans_strategy);
                PageJumpIn.jumpToWebView(this, shareUrl, StringUtils.getString(R.string.earn_beans_strategy));
                break;
            case R.id.tv_first_publish_status://第一次发表
                if (!StringUtils.getString(R.string.completed).equals(tv_first_publish_status.getText().toString().trim())) {
                    PageJumpIn.jumpToPublish(this);
                }
                break;
            case R.id.tv_first_comment_status://第一次评论
                if (!StringUtils.getString(R.string.completed).equals(tv_first_comment_status.getText().toString().trim())) {
                    // Closes this screen before opening home, so the first comment is made from
                    // the home page.
                    finish();
                    PageJumpIn.jumpToHome(this);
                }
                break;
            case R.id.tv_share_status:// 每次分享
                if (!StringUtils.getString(R.string.completed).equals(tv_share_status.getText().toString().trim())) {
                    // Opens the share dialog only when the last rendered bean carries a share
                    // entry; before the first load nothing happens.
                    if (taskStatusBean != null && null != taskStatusBean.getTaskStatus() && null != taskStatusBean.getTaskStatus().getShare()) {
                        showShareDialog(taskStatusBean.getTaskStatus().getShare().getShareUrl());
                    }
                }
                break;
        }
    }

    /**
     * The order matters: views first, then the status bar height, data loading and listeners, all
     * of which use views found in initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getintegral);
        initViews();
        adjustStatusBarHeight();
        loadData();
        setClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops any pending tick and nulls the handler, so later lifecycle checks on timerHandler
        // skip the timer.
        if (timerHandler != null) {
            timerHandler.removeMessages(1);
            timerHandler = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the overlay that a share may have left showing.
        hideLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstResume) {
            isFirstResume = false;
            UmEventUtils.onEvent(GetIntegralActivity.this, "task", "show", "page");
            AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "task", "show", System.currentTimeMillis() + "", "page", "exp", "");
        }

        // Resuming re-reads the shared start time so time spent on other screens counts, then
        // decides whether to start ticking.
        if (timerHandler != null) {
            startOnlineTime = OnlineTimer.getInstance().getStartTime();
            currentTime = System.currentTimeMillis() - startOnlineTime;
            // 网络不可用时不再计时
            if (!NetworkUtils.isNetworkAvailable(GetIntegralActivity.this)
                    ) {
                setTaskState(tv_online_status, true);
                return;
            }

            if (Preferences.getBoolean("today_finish_task", false)) {
                tv_online_title.setText("在线时长" + "30" + "分钟");
                tv_online_obtain_beans.setText(StringUtils.getFormattedString(R.string.add_bean, "30"));
                setTaskState(tv_online_status, true);
                return;
            }

            // The minute count picks the target: 5 to 14 shows fifteen and ticks, 15 to 29 shows
            // thirty and ticks, under 5 just ticks, exactly 30 marks complete; above 30 nothing
            // changes. For example, 7 minutes shows the fifteen-minute target.
            if (Long.parseLong(TimeUtils.getMinutes(currentTime)) <= 30) {
                if (Long.parseLong(TimeUtils.getMinutes(currentTime)) >= 5 && Long.parseLong(TimeUtils.getMinutes(currentTime)) < 15) {
                    tv_online_title.setText("在线时长" + "15" + "分钟");
                    tv_online_obtain_beans.setText(StringUtils.getFormattedString(R.string.add_bean, "15"));
                    timerHandler.sendEmptyMessageDelayed(1, 1000);

                } else if (Long.parseLong(TimeUtils.getMinutes(currentTime)) >= 15 && Long.parseLong(TimeUtils.getMinutes(currentTime)) < 30) {
                    tv_online_title.setText("在线时长" + "30" + "分钟");
                    tv_online_obtain_beans.setText(StringUtils.getFormattedString(R.string.add_bean, "30"));
                    timerHandler.sendEmptyMessageDelayed(1, 1000);

                } else if (Long.parseLong(TimeUtils.getMinutes(currentTime)) < 30) {
                    timerHandler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    setTaskState(tv_online_status, true);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the pending tick so the counter stops while hidden; onResume starts it again
        // from the stored start time.
        if (timerHandler != null) {
            timerHandler.removeMessages(1);
        }
    }


    /**
     * Each message of what 1 recomputes elapsed time, shows it, switches the target at 05:00 and
     * 15:00, and posts itself again one second later until the elapsed time passes thirty minutes.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            currentTime = System.currentTimeMillis() - startOnlineTime;

            if (Long.parseLong(TimeUtils.getMinutes(currentTime)) <= 30) {
                tv_online_status.setText(TimeUtils.formatElapsedTime(timeFormat, currentTime));
                if ("05:00".equals(TimeUtils.formatElapsedTime(timeFormat, currentTime))) {
                    tv_online_title.setText("在线时长" + "15" + "分钟");
                    tv_online_obtain_beans.setText(StringUtils.getFormattedString(R.string.add_bean, "15"));
                } else if ("15:00".equals(TimeUtils.formatElapsedTime(timeFormat, currentTime))) {
                    tv_online_title.setText("在线时长" + "30" + "分钟");
                    tv_online_obtain_beans.setText(StringUtils.getFormattedString(R.string.add_bean, "30"));
                } else if (currentTime >= MAX_PLAY_TIME) {
                    setTaskState(tv_online_status, true);
                    return;
                }
                timerHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };
}
