package com.elnevan.kupi.video.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Full screen for a page's video: toggleScreen turns the page between portrait and landscape, and
 * while enabled the page follows the phone when it is turned upright or on its side.
 */
public class OrientationHelper {

    private final Activity activity;
    private final OrientationEventListener listener;
    private boolean portrait = true;

    public OrientationHelper(Activity activity) {
        this.activity = activity;
        listener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                boolean upright = degrees < 30 || degrees > 330;
                boolean sideways = (degrees > 60 && degrees < 120) || (degrees > 240 && degrees < 300);
                if ((upright && !portrait) || (sideways && portrait)) {
                    toggleScreen();
                }
            }
        };
    }

    public void toggleScreen() {
        portrait = !portrait;
        activity.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public boolean isPortrait() {
        return portrait;
    }

    public void enable() {
        listener.enable();
    }

    public void disable() {
        listener.disable();
    }
}
