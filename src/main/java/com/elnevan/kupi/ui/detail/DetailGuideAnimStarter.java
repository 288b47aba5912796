/*
 * Starts the activity's praiseAnimatorAlt when run, without the guideShown check the animation
 * listeners make.
 */
package com.elnevan.kupi.ui.detail;

class DetailGuideAnimStarter implements Runnable {
    final DetailActivity activity;

    DetailGuideAnimStarter(DetailActivity detailActivity) {
        this.activity = detailActivity;
    }

    public void run() {
        this.activity.praiseAnimatorAlt.start();
    }
}
