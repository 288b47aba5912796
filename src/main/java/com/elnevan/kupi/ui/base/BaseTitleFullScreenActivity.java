package com.elnevan.kupi.ui.base;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Base of the pages that draw their own title under a transparent status bar (the layouts size a
 * status-bar placeholder with StatusBarUtil). Adds full-screen switching for landscape video, the
 * status-bar icon colour, and the flag that tells a page in the background to skip rotation.
 */
public class BaseTitleFullScreenActivity extends BaseTitleActivity {

    /**
     * True while the page is not in front; onConfigurationChanged of a subclass then leaves the
     * player alone, since the rotation belongs to the page on top.
     */
    protected boolean skipConfigurationChange;

    @Override
    public boolean isTranslucentStatusBar() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        skipConfigurationChange = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        skipConfigurationChange = true;
    }

    @Override
    public void onFinishPage() {
        super.onFinishPage();
        stopPlayerOnLeave();
    }

    /**
     * Called when the page is left for good; a page that owns the shared player stops it here.
     */
    public void stopPlayerOnLeave() {
    }

    public void enterFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void exitFullScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * true: dark status-bar icons (for a light page), false: light icons.
     */
    public void setStatusBarMode(boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}
