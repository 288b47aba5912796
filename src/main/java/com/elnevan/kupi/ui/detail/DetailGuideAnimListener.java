/*
 * Listens to an animator from DetailActivity and, when it ends, schedules praiseAnimator to start
 * 50 ms later on the activity's scrollHandler, which is created here on first use; cancel, repeat
 * and start events are ignored.
 */
package com.elnevan.kupi.ui.detail;

import android.animation.Animator;
import android.os.Handler;

class DetailGuideAnimListener implements Animator.AnimatorListener {
    final DetailActivity activity;

    DetailGuideAnimListener(DetailActivity detailActivity) {
        this.activity = detailActivity;
    }

    public void onAnimationCancel(Animator animationCancel) {
    }

    public void onAnimationEnd(Animator animationEnd) {
        if (this.activity.scrollHandler == null) {
            this.activity.scrollHandler = new Handler();
        }
        this.activity.scrollHandler.postDelayed(new Runnable() {
            public void run() {
                // Checked when the runnable runs, so clearing guideShown during the 50 ms delay
                // prevents the start.
                if (activity.guideShown) {
                    activity.praiseAnimator.start();
                }
            }
        }, 50);
    }

    public void onAnimationRepeat(Animator animationRepeat) {
    }

    public void onAnimationStart(Animator animationStart) {
    }
}
