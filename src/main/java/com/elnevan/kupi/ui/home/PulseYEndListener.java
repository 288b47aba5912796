package com.elnevan.kupi.ui.home;

import android.animation.Animator;
import android.os.Handler;

/**
 * Restarts the Y pulse 50 ms after each run ends while isPulsing is true. activity must be set
 * before the animator runs.
 */
class PulseYEndListener implements Animator.AnimatorListener {
    HomeNewActivity activity;
    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Created here when missing, because hideGuidePublish sets the handler to null.
        if (activity.pulseHandlerY == null) {
            activity.pulseHandlerY = new Handler();
        }
        activity.pulseHandlerY.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isPulsing) {
                    activity.pulseAnimatorY.start();
                }
            }
        }, 50);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
