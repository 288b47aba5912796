package com.elnevan.kupi.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnevan.kupi.R;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Root of the app's activities. A subclass switches features on through the boolean hooks:
 * EventBus delivery to handleEvent, swipe-back from the left edge, the common title bar around its
 * layout, a translucent status bar and full screen. It also owns the presenter made by
 * createPresenter(), the loading dialog and the page-close hook onFinishPage().
 */
public class BaseTitleActivity extends AppCompatActivity {

    protected BasePresenter presenter;

    protected int titleBarColor = Color.WHITE;

    protected int titleBarTextColor = Color.BLACK;

    private final PageLifecycle lifecycle = new PageLifecycle();

    private boolean swipeBackEnabled;

    /**
     * X of a touch that went down at the left edge, or -1 when the touch started elsewhere.
     */
    private float swipeStartX = -1;

    private ProgressDialog loadingDialog;

    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowMode();
        swipeBackEnabled = isSwipeBackEnabled();
        presenter = lifecycle.create(this, createPresenter(), isRegisterEventBus());
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        lifecycle.destroy(this, presenter);
        super.onDestroy();
    }

    /**
     * Returning true registers the page with EventBus from onCreate to onDestroy; every BaseEvent
     * posted in that time reaches handleEvent.
     */
    public boolean isRegisterEventBus() {
        return false;
    }

    public void handleEvent(BaseEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(BaseEvent event) {
        if (lifecycle.isEventBusRegistered() && event != null) {
            handleEvent(event);
        }
    }

    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * Initial state of swipe-back; setSwipeBackEnabled changes it later.
     */
    public boolean isSwipeBackEnabled() {
        return true;
    }

    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
    }

    /**
     * Returning true puts the layout given to setContentView under the common title bar of
     * getLayoutId() (back button and title).
     */
    public boolean isTitleBarShown() {
        return false;
    }

    /**
     * Returning true lets the layout draw under a transparent status bar.
     */
    public boolean isTranslucentStatusBar() {
        return false;
    }

    /**
     * Returning true hides the status bar.
     */
    public boolean isFullScreen() {
        return false;
    }

    public int getLayoutId() {
        return R.layout.activity_base_common_title;
    }

    public int getTitleBarColor() {
        return titleBarColor;
    }

    public int getTitleBarTextColor() {
        return titleBarTextColor;
    }

    /**
     * Extra top padding of the common title bar, in px.
     */
    public int getExtraHeight() {
        return 0;
    }

    @Override
    public void setContentView(int layoutResID) {
        if (!isTitleBarShown()) {
            super.setContentView(layoutResID);
            return;
        }
        super.setContentView(getLayoutId());
        View titleBar = findViewById(R.id.base_title_bar);
        titleBar.setBackgroundColor(getTitleBarColor());
        titleBar.setPadding(0, getExtraHeight(), 0, 0);
        titleText = (TextView) findViewById(R.id.base_title_text);
        titleText.setTextColor(getTitleBarTextColor());
        findViewById(R.id.base_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage();
            }
        });
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.base_content), true);
    }

    public void setTitleText(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    private void applyWindowMode() {
        Window window = getWindow();
        if (isFullScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (isTranslucentStatusBar()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        // the night mode stored by the settings switch dims the window as the switch does
        if (Preferences.getBoolean("is_open_night_mode", false)) {
            setWindowBrightness(0.05f);
        }
    }

    /**
     * brightness is a fraction of full brightness, from 0 to 1. A negative value removes the
     * override so the window follows the system setting again. It affects only this window.
     */
    protected void setWindowBrightness(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
    }

    /**
     * A touch that starts within 24dp of the left edge and is lifted more than a third of the
     * screen further right closes the page.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnabled) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                swipeStartX = ev.getX() < 24 * getResources().getDisplayMetrics().density ? ev.getX() : -1;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && swipeStartX >= 0) {
                float distance = ev.getX() - swipeStartX;
                swipeStartX = -1;
                if (distance > getWindow().getDecorView().getWidth() / 3f) {
                    finishPage();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Closes the page (back button of the title bar, swipe-back, and the subclasses' own close
     * buttons).
     */
    public void finishPage() {
        finish();
    }

    /**
     * Called once when the page starts finishing, whatever closes it; subclasses add the work to
     * do on leaving.
     */
    public void onFinishPage() {
    }

    @Override
    public void finish() {
        if (!isFinishing()) {
            onFinishPage();
        }
        super.finish();
    }

    /**
     * The permissions of the list that are not granted yet; empty when all are.
     */
    public List<String> findDeniedPermissions(Activity activity, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
