/*
 * Listens to an animator from DetailActivity and, when it ends, schedules praiseAnimatorAlt to
 * start 50 ms later on the activity's delayHandler, which is created here on first use; cancel,
 * repeat and start events are ignored.
 */
package com.elnevan.kupi.ui.detail;

import android.animation.Animator;
import android.os.Handler;

class DetailGuideAnimAltListener implements Animator.AnimatorListener {
    final DetailActivity activity;

    DetailGuideAnimAltListener(DetailActivity detailActivity) {
        this.activity = detailActivity;
    }

    public void onAnimationCancel(Animator animationCancel) {
    }

    public void onAnimationEnd(Animator animationEnd) {
        if (this.activity.delayHandler == null) {
            this.activity.delayHandler = new Handler();
        }
        this.activity.delayHandler.postDelayed(new Runnable() {
            public void run() {
                // Checked when the runnable runs, so clearing guideShown during the 50 ms delay
                // prevents the start.
                if (activity.guideShown) {
                    activity.praiseAnimatorAlt.start();
                }
            }
        }, 50);
    }

    public void onAnimationRepeat(Animator animationRepeat) {
    }

    public void onAnimationStart(Animator animationStart) {
    }
}
