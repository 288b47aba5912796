/*
 * Shows a login sheet that slides up from the bottom. The user can log in or bind a phone number
 * with an SMS code, or log in through WeChat, QQ or Weibo. The activity is the view half of a
 * LoginContract pair. Its listeners turn user input into presenter calls (sendVerifyCode, login,
 * bindPhone, loginByThirdParty), and the presenter calls back into the view methods
 * (showPasswordInput, showCountdown, onLoginSuccess, resetInputAfterError and the others). The UI
 * switches between a phone-entry state and a code-entry state by animating inputLayout. Every exit
 * path goes through slideOut, which plays the sheet down and then calls finish.
 */
package com.elnevan.kupi.ui.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevan.kupi.KuPiApplication;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.kupi.ui.home.fragment.personal.PersonCacheUtil;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.KeybordUtils;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.websocket.WsManager;
import com.elnevan.kupi.widget.SimpleTextWatcher;
import com.elnevan.kupi.widget.gridpwd.GridPasswordView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Acts as the click listener for every tappable icon and link, and as the ILoginView the presenter
 * drives. When bindType is "bindphone" it runs in bind mode: the title changes, social login and
 * the agreement row stay hidden, and a full code calls bindPhone instead of login.
 */
public class LoginSignUpActivity extends BaseTitleFullScreenActivity implements View.OnClickListener, LoginContract.ILoginView {

    private ImageView closeIcon;
    private TextView sendCodeButton;
    private EditText phoneInput;
    private TextView phoneText;
    private TextView errorText;
    private ImageView deleteIcon;
    private GridPasswordView passwordView;
    private LinearLayout editLayout;
    private ImageView editIcon;
    private LinearLayout shareLayout;
    private View divider;
    private TextView agreementText;
    private TextView privacyText;
    private LinearLayout agreementPolicyLayout;
    private ImageView wechatIcon;
    private ImageView qqIcon;
    private ImageView sinaIcon;
    private LoginContract.ILoginPresenter presenter;
    /*布局根view*/
    private RelativeLayout rootLayout;
    private RelativeLayout inputLayout;
    private TextView titleText;
    /*页面总高度*/
    private int rootHeight;
    /**
     * Read once from the "TYPE_BIND_PHONE" intent extra. Only the exact value "bindphone" selects
     * bind mode; null or any other value means normal login.
     */
    private String bindType;
    /**
     * Set to true by showCountdown and to false by enableSendCode, so it reflects whether the
     * presenter last reported a countdown tick or a reset.
     */
    boolean countingDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_signup);
        // Zero enter and exit animations let the custom translationY slide be the only visible
        // transition; finish does the same on the way out.
        overridePendingTransition(0, 0);
        // Must run before bindViews, because bindViews reads bindType to pick the title and
        // whether to show social login.
        readIntentExtras();
        bindViews();
        bindListeners();
        /* presenter */
        new LoginPresenter(this);
        // The root height is 0 until the first layout pass, so the slide-in waits for it. The
        // listener removes itself after the first call, which means the slide-in plays only once
        // and later relayouts (for example the keyboard opening) don't restart it.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 获取根布局高度
                rootHeight = rootLayout.getHeight();
                slideIn(rootHeight);
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }


    private void bindViews() {
        closeIcon = (ImageView) findViewById(R.id.iv_close);
        sendCodeButton = (TextView) findViewById(R.id.tv_send_verify_code);
        phoneInput = (EditText) findViewById(R.id.et_phone_number);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        errorText = (TextView) findViewById(R.id.tv_error);
        deleteIcon = (ImageView) findViewById(R.id.iv_delete);
        passwordView = (GridPasswordView) findViewById(R.id.id_verify_pwd);
        editLayout = (LinearLayout) findViewById(R.id.ll_edit);
        editIcon = (ImageView) findViewById(R.id.iv_edit_btn);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        divider = findViewById(R.id.line);
        agreementText = (TextView) findViewById(R.id.tv_agreement);
        privacyText = (TextView) findViewById(R.id.tv_privacy);
        agreementPolicyLayout = (LinearLayout) findViewById(R.id.ll_user_agreement_policy);
        wechatIcon = (ImageView) findViewById(R.id.iv_wechat);
        qqIcon = (ImageView) findViewById(R.id.iv_qq);
        sinaIcon = (ImageView) findViewById(R.id.iv_sina);
        inputLayout = (RelativeLayout) findViewById(R.id.rl_input);
        titleText = (TextView) findViewById(R.id.tv_login_title);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root_layout);
        // In bind mode the title is set for binding and the social login row is removed. Otherwise
        // the login title and the social icons are shown.
        if ("bindphone".equals(bindType)) {
            titleText.setText("绑定");
            shareLayout.setVisibility(View.GONE);
        } else {
            titleText.setText("登录");
            shareLayout.setVisibility(View.VISIBLE);
        }
        // Prefills the number saved by a previous successful phone login, already grouped with
        // spaces.
        fillPhoneNumber(Preferences.getString("phone_number", ""));
    }

    private void bindListeners() {
        closeIcon.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        sinaIcon.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        // Keeps the number formatted as "123 4567 8901" while the user types, and turns the send
        // button on only when there is text. setText inside this callback fires it again, but with
        // count equal to the whole new length (4 or more), so the count == 1 formatting branch
        // doesn't run twice.
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears a previous error message.
                errorText.setVisibility(View.INVISIBLE);
                if (s.length() > 0) {
                    deleteIcon.setVisibility(View.VISIBLE);
                    sendCodeButton.setBackgroundResource(R.color.color_FFD400);
                    sendCodeButton.setEnabled(true);
                } else {
                    deleteIcon.setVisibility(View.GONE);
                    sendCodeButton.setBackgroundResource(R.color.color_E0E0E0);
                    sendCodeButton.setEnabled(false);
                }
                // count == 1 means a single character was just inserted. Pasted or programmatic
                // text skips the auto-spacing.
                if (count == 1) {
                    int length = s.toString().length();
                    char lastChar = s.charAt(s.length() - 1);
                    // When a character lands in a slot that should hold a space, it is moved
                    // behind a space. Example: "1234" becomes "123 4", and "123 45678" becomes
                    // "123 4567 8".
                    if (length == 4 || length == 9) {
                        if (!String.valueOf(lastChar).equals(" ")) {
                            phoneInput.setText(s.subSequence(0, s.length() - 1) + " " + String.valueOf(lastChar));
                            // Moves the cursor to the end, since setText would otherwise leave it
                            // at the start.
                            phoneInput.setSelection(phoneInput.getText().toString().length());
                        }
                    } else if (length == 3 || length == 8) {
                        phoneInput.setText(s + " ");
                        phoneInput.setSelection(phoneInput.getText().toString().length());
                    }
                }
            }
        });
        // Watches the grid code field: the first character hides the error, and reaching 4
        // characters submits the code straight away, without waiting for onInputFinish.
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(final String str) {
                if (str.length() == 1) {
                    errorText.setVisibility(View.INVISIBLE);
                }
                if (str.length() == 4) {
                    // If there is no network, a toast is shown and nothing is submitted. The 4
                    // entered characters stay in the grid.
                    if (NetworkUtils.isNetworkAvailable(LoginSignUpActivity.this)) {
                        if ("bindphone".equals(bindType)) {
                            presenter.bindPhone(getPhoneNumber(), str.trim());
                        } else {
                            presenter.login(getPhoneNumber(), str.trim());
                        }
                    } else {
                        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                    }
                }
            }

            @Override
            public void onInputFinish(String str) {
            }
        });
    }

    /**
     * Removes every space from the field so the presenter gets bare digits. Example: "123 4567
     * 8901" becomes "12345678901". An empty field gives "".
     */
    private String getPhoneNumber() {
        StringBuilder phoneBuilder = new StringBuilder();
        String originPhone = phoneInput.getText().toString().trim();
        for (int i = 0; i < originPhone.length(); i++) {
            char temp = originPhone.charAt(i);
            if (!" ".equals(String.valueOf(temp))) {
                phoneBuilder.append(temp);
            }
        }
        return phoneBuilder.toString().trim();
    }

    /**
     * Moves the root from rootHeight below its resting place up to 0 over 270 ms. The window
     * background turns white only after the slide ends, so the screen behind stays visible while
     * the sheet rises. The destroyed check avoids touching the window of an activity that was torn
     * down mid-animation.
     */
    private void slideIn(int rootHeight) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rootLayout, "translationY", rootHeight, 0f);
        objectAnimator.setDuration(270);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!ActivityUtils.isActivityDestroyed(LoginSignUpActivity.this)) {
                    getWindow().getDecorView().setBackgroundColor(Color.WHITE);
                }
            }
        });
        objectAnimator.start();
    }

    /**
     * Reverses slideIn. The background is made transparent first so the previous screen shows
     * through as the sheet drops. finish runs only when the 270 ms animation ends, so callers get
     * an animated close rather than an immediate one. If rootHeight is still 0, nothing moves and
     * the activity finishes after the delay.
     */
    private void slideOut(int rootHeight) {
        if (!ActivityUtils.isActivityDestroyed(LoginSignUpActivity.this)) {
            getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rootLayout, "translationY", 0f, rootHeight);
        objectAnimator.setDuration(270);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }
        });
        objectAnimator.start();
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            bindType = getIntent().getStringExtra("TYPE_BIND_PHONE");
        }
    }

    /**
     * Rebuilds the spaced display format from a bare number by putting a space after indexes 2 and
     * 6. Example: "12345678901" (11 chars) fills the 13-char array as "123 4567 8901". An empty or
     * null value leaves the field untouched.
     */
    private void fillPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        int length = phoneNumber.length();
        char[] chars = new char[length + 2];
        int j = 0;
        for (int i = 0; i < length; i++) {
            if (i == 2 || i == 6) {
                chars[j++] = phoneNumber.charAt(i);
                chars[j++] = ' ';
            } else {
                chars[j++] = phoneNumber.charAt(i);
            }
        }
        // The field is set directly, so the send button and delete icon are turned on by hand
        // below; the watcher's count is not 1 here, so its formatting branch does not run.
        phoneInput.setText(String.valueOf(chars));
        phoneInput.setSelection(phoneInput.getText().toString().length());
        deleteIcon.setVisibility(View.VISIBLE);
        sendCodeButton.setEnabled(true);
        sendCodeButton.setBackgroundResource(R.color.color_FFD400);
    }

    @Override
    public void setPresenter(LoginContract.ILoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Shows the message in the error line and shakes it. Both presenter errors and local
     * validation errors come through here.
     */
    private void showErrorTip(String error) {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(error);
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        errorText.startAnimation(shake);
    }

    /**
     * Called when the countdown ends or is reset. The button's label, color and enabled state come
     * back only if the phone field still holds text, so an empty field keeps the button disabled.
     */
    @Override
    public void enableSendCode() {
        countingDown = false;
        if (!TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setTextColor(getResources().getColor(R.color.color_242424));
            sendCodeButton.setBackgroundResource(R.color.color_FFD400);
            sendCodeButton.setText(StringUtils.getString(R.string.send_verify_code));
        }
    }

    /**
     * Switches to the code-entry state: the code grid shows, the delete icon and divider hide, and
     * in login mode the agreement row appears and the social row fades out over 200 ms before
     * being removed.
     */
    @Override
    public void showPasswordInput() {
        passwordView.setVisibility(View.VISIBLE);
        if ("bindphone".equals(bindType)) {
            agreementPolicyLayout.setVisibility(View.GONE);
        } else {
            agreementPolicyLayout.setVisibility(View.VISIBLE);
        }
        deleteIcon.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        if (!"bindphone".equals(bindType)) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(shareLayout, "alpha", 1f, 0f);
            objectAnimator.setDuration(200);
            objectAnimator.start();
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    shareLayout.setVisibility(View.GONE);
                }
            });
        }
        // With pivotX at 0 the phone block shrinks toward its left edge. At the same time it moves
        // up 53 dp, scales to 0.65 by 0.7, and fades to 0.4 alpha, all over 200 ms. The listener
        // is added after start, but it still gets the end callback because the set is still
        // running.
        inputLayout.setPivotX(0f);
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(inputLayout, "translationY", 0f, -ScreenUtils.dp2px(LoginSignUpActivity.this, 53));
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(inputLayout, "alpha", 1f, 0.4f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(inputLayout, "scaleX", 1f, 0.65f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(inputLayout, "scaleY", 1f, 0.7f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translateAnimator).with(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator);
        animatorSet.setDuration(200);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end, the editable phone field is swapped for editLayout, which holds the
                // edit button that returns to phone entry.
                phoneInput.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showProgress() {
        showLoadingDialog();
    }

    @Override
    public void hideProgress() {
        dismissLoadingDialog();
    }

    @Override
    public void showError(String error) {
        showErrorTip(error);
    }

    @Override
    public Context getContext() {
        return LoginSignUpActivity.this;
    }

    /**
     * Called for each countdown tick. The button keeps the state set in onClick (disabled, gray)
     * and only its text changes to show the seconds left.
     */
    @Override
    public void showCountdown(int count) {
        countingDown = true;
        sendCodeButton.setText(StringUtils.getFormattedString(R.string.send_again_verify_code, String.valueOf(count)));
    }

    /**
     * A null userInfo does nothing and the sheet stays open. Otherwise the steps run in order:
     * save the number only when from is "0", clear the personal page cache, store the user, post
     * TYPE_LOGIN_SUCCESS, reset the um_token_success flag, connect the websocket, hide the
     * keyboard, open a follow-up page, and slide out.
     */
    @Override
    public void onLoginSuccess(UserInfo userInfo, String from) {
        if (userInfo != null) {
            if ("0".equals(from)) {
                //注册或登录成功 保存注册或登录手机号
                Preferences.putString("phone_number", getPhoneNumber());
            }
            // 清除个人主页缓存
            PersonCacheUtil.clear();
            //保存登录信息
            Preferences.saveUserInfo(userInfo);

            //登录成操作刷新
            BaseEvent baseEvent = EventFactory.createEvent();
            baseEvent.type = "TYPE_LOGIN_SUCCESS";
            EventBusUtils.post(baseEvent);
            Preferences.putBoolean("um_token_success", false);
            WsManager.getInstance(KuPiApplication.getAppContext()).connect(KuPiApplication.getAppContext());

            KeybordUtils.hideKeyboard(passwordView.getEditText(), this);
            //如果是新注册用户进入邀请码接口
            if (userInfo.getBeInvited() == 0) {
                PageJumpIn.jumpToInviteCode(this);
            } else if (userInfo.getHaspushfollow() == 0) {
                PageJumpIn.jumpToGuideFollowUser(this);
            }
            slideOut(rootHeight);
        }
    }

    /**
     * Returns to phone entry without animation after a failed code. It stops the countdown,
     * re-enables sending, and resets inputLayout's translation, alpha and scale to identity so the
     * next showPasswordInput animates from the normal state. Unlike the edit button path, it
     * leaves the entered code in the grid.
     */
    @Override
    public void resetInputAfterError(String error) {
        showErrorTip(error);
        if (presenter != null) {
            presenter.stopCountdown();
        }
        sendCodeButton.setEnabled(true);
        sendCodeButton.setBackgroundResource(R.color.color_FFD400);
        sendCodeButton.setText(StringUtils.getString(R.string.send_verify_code));
        //如果密码错误跳回手机输入页面
        if ("bindphone".equals(bindType)) {
            shareLayout.setVisibility(View.GONE);
        } else {
            shareLayout.setVisibility(View.VISIBLE);
            shareLayout.setAlpha(1f);
        }
        editLayout.setVisibility(View.GONE);
        passwordView.setVisibility(View.GONE);
        agreementPolicyLayout.setVisibility(View.GONE);
        phoneInput.setVisibility(View.VISIBLE);
        deleteIcon.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        inputLayout.setTranslationY(0f);
        inputLayout.setAlpha(1f);
        inputLayout.setScaleX(1f);
        inputLayout.setScaleY(1f);
    }

    /**
     * Posts TYPE_BEAN_NUM_CHANGE and writes the bound digits into the stored user before closing.
     * This assumes a stored UserInfo is already present.
     */
    @Override
    public void onBindSuccess() {
        ToastUtils.showToast("绑定成功");
        BaseEvent baseEvent = EventFactory.createEvent();
        baseEvent.type = "TYPE_BEAN_NUM_CHANGE";
        EventBusUtils.post(baseEvent);
        //更新登录信息
        UserInfo userInfo = Preferences.getUserInfo();
        userInfo.setMobile(getPhoneNumber());
        Preferences.saveUserInfo(userInfo);
        slideOut(rootHeight);
    }

    @Override
    public void showMessage(String msg) {
        showErrorTip(msg);
    }

    /**
     * Every finish, including the one at the end of slideOut, suppresses the system exit
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close: {
                KeybordUtils.hideKeyboard(passwordView.getEditText(), LoginSignUpActivity.this);
                slideOut(rootHeight);
                break;
            }
            // Checks the network and the number's format locally before involving the presenter.
            // Either failure shows a shaking error and returns with nothing sent.
            case R.id.tv_send_verify_code: {
                errorText.setVisibility(View.GONE);
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showErrorTip("网络错误，请检查网络！");
                    return;
                }
                // A complete number in display form is 11 digits plus 2 spaces, so 13 characters.
                // Anything shorter is rejected. The spaced form is copied into phoneText for
                // display.
                if (phoneInput.getText().toString().trim().length() >= 13) {
                    phoneText.setText(phoneInput.getText().toString().trim());
                } else {
                    showErrorTip("手机格式有误!");
                    return;
                }
                // The button is disabled and shows 60 at once, before the presenter's countdown
                // ticks arrive. startCountdown is called before sendVerifyCode, so the countdown
                // runs even if sending later fails.
                sendCodeButton.setEnabled(false);
                sendCodeButton.setText(StringUtils.getFormattedString(R.string.send_again_verify_code, "60"));
                sendCodeButton.setBackgroundResource(R.color.color_E0E0E0);
                presenter.startCountdown();
                presenter.sendVerifyCode(getPhoneNumber());
                break;
            }
            // Clearing the field fires the watcher, which hides this icon and disables the send
            // button.
            case R.id.iv_delete: {
                phoneInput.setText("");
                break;
            }
            // Undoes showPasswordInput: it clears the code, stops the countdown, restores phone
            // entry, and animates inputLayout back from the shrunken values to identity over 200
            // ms. The social row fades back in only in login mode. The delete icon returns only
            // when the animation ends.
            case R.id.iv_edit_btn: {
                passwordView.clearPassword();
                if (presenter != null) {
                    presenter.stopCountdown();
                }
                sendCodeButton.setEnabled(true);
                sendCodeButton.setBackgroundResource(R.color.color_FFD400);
                sendCodeButton.setText(StringUtils.getString(R.string.send_verify_code));
                passwordView.setVisibility(View.GONE);
                agreementPolicyLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.GONE);
                phoneInput.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                if (!"bindphone".equals(bindType)) {
                    shareLayout.setVisibility(View.VISIBLE);
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(shareLayout, "alpha", 0f, 1f);
                    objectAnimator.setDuration(200);
                    objectAnimator.start();
                }
                inputLayout.setPivotX(0f);
                ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(inputLayout, "translationY", -ScreenUtils.dp2px(LoginSignUpActivity.this, 53), 0f);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(inputLayout, "alpha", 0.4f, 1f);
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(inputLayout, "scaleX", 0.65f, 1f);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(inputLayout, "scaleY", 0.7f, 1f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(translateAnimator).with(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator);
                animatorSet.setDuration(200);
                animatorSet.start();
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        deleteIcon.setVisibility(View.VISIBLE);
                    }
                });
                break;
            }
            // Each social icon logs a login_channel analytics event, both through the Umeng helper
            // and the app tracker, then asks the share SDK for the platform's user info.
            // isNeedAuthOnGetUserInfo(true) makes that request go through platform authorization,
            // and the result arrives in authListener.
            case R.id.iv_wechat: {
                UmEventUtils.onEvent(getContext(), "login_channel", "channel", "WeChat");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "login_channel",
                        "channel", String.valueOf(System.currentTimeMillis()), "WeChat", "exp", "");
                UMShareConfig config = new UMShareConfig();
                config.isNeedAuthOnGetUserInfo(true);
                UMShareAPI.get(LoginSignUpActivity.this).setShareConfig(config);
                UMShareAPI.get(LoginSignUpActivity.this).getPlatformInfo(LoginSignUpActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            }
            case R.id.iv_qq: {
                UmEventUtils.onEvent(getContext(), "login_channel", "channel", "QQ");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "login_channel",
                        "channel", String.valueOf(System.currentTimeMillis()), "QQ", "exp", "");
                UMShareConfig config = new UMShareConfig();
                config.isNeedAuthOnGetUserInfo(true);
                UMShareAPI.get(LoginSignUpActivity.this).setShareConfig(config);
                UMShareAPI.get(LoginSignUpActivity.this).getPlatformInfo(LoginSignUpActivity.this, SHARE_MEDIA.QQ, authListener);
                break;
            }
            case R.id.iv_sina: {
                UmEventUtils.onEvent(getContext(), "login_channel", "channel", "Weibo");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "login_channel",
                        "channel", String.valueOf(System.currentTimeMillis()), "Weibo", "exp", "");
                UMShareConfig config = new UMShareConfig();
                config.isNeedAuthOnGetUserInfo(true);
                UMShareAPI.get(LoginSignUpActivity.this).setShareConfig(config);
                UMShareAPI.get(LoginSignUpActivity.this).getPlatformInfo(LoginSignUpActivity.this, SHARE_MEDIA.SINA, authListener);
                break;
            }
            case R.id.tv_agreement: {
                PageJumpIn.jumpToWebView(LoginSignUpActivity.this,
                        StringUtils.getString(R.string.user_agreement),
                        StringUtils.getString(R.string.agreement));
                break;
            }
            case R.id.tv_privacy: {
                PageJumpIn.jumpToWebView(LoginSignUpActivity.this,
                        StringUtils.getString(R.string.user_privacy),
                        StringUtils.getString(R.string.privacy));
            }
        }
    }

    /**
     * Collects the user fields from the platform's result map and hands them to
     * presenter.loginByThirdParty. The uid key is "id" for Weibo and "openid" for WeChat and QQ.
     * unionId is read only for WeChat and stays null for the other two. Any other platform returns
     * without calling the presenter.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA maker, int action, Map<String, String> map) {
            String uid = null;
            String unionId = null;
            String name = null;
            String headImage = null;
            String source = null;
            if (maker == SHARE_MEDIA.SINA) {
                uid = map.get("id");
                name = map.get("screen_name");
                headImage = map.get("profile_image_url");
                source = "weibo";
                presenter.loginByThirdParty(name, headImage, uid, unionId, source);
            } else if (maker == SHARE_MEDIA.WEIXIN) {
                uid = map.get("openid");
                unionId = map.get("unionid");
                name = map.get("screen_name");
                headImage = map.get("profile_image_url");
                source = "wechat";
                presenter.loginByThirdParty(name, headImage, uid, unionId, source);
            } else if (maker == SHARE_MEDIA.QQ) {
                uid = map.get("openid");
                name = map.get("screen_name");
                headImage = map.get("profile_image_url");
                source = "qq";
                presenter.loginByThirdParty(name, headImage, uid, unionId, source);
            } else {
                return;
            }
        }

        // Shows the SDK's failure message in a toast. The sheet stays open so the user can retry.
        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            ToastUtils.showToast("失败：" + throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            ToastUtils.showToast("取消登录");
        }
    };

    /**
     * Forwards the result to the share SDK, which needs it to finish the authorization that
     * started when the platform app was opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(LoginSignUpActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the keyboard and releases the share SDK's hold on this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeybordUtils.hideKeyboard(passwordView.getEditText(), LoginSignUpActivity.this);
        UMShareAPI.get(LoginSignUpActivity.this).release();
    }

    /**
     * Back is taken over so it plays the slide-out and finishes when that ends. Returning true
     * stops the default back handling from closing the activity right away. Other keys go to the
     * base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                slideOut(rootHeight);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
