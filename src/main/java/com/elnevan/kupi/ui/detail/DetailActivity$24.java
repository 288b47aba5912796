package com.elnevan.kupi.ui.detail;

class DetailActivity$24 implements Runnable {
    final DetailActivity activity;

    DetailActivity$24(DetailActivity detailActivity) {
        this.activity = detailActivity;
    }

    /**
     * Starts praiseAnimatorAlt without checking guideShown, unlike the end listeners.
     */
    public void run() {
        this.activity.praiseAnimatorAlt.start();
    }
}
