package com.elnevan.kupi.ui.home;

/**
 * Starts the Y pulse; activity and its pulseAnimatorY must be set first.
 */
class PulseYStartRunnable implements Runnable {
    HomeNewActivity activity;
    @Override
    public void run() {
        activity.pulseAnimatorY.start();
    }
}
