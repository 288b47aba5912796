package com.elnevan.kupi.ui.home;

import android.view.View;

import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.Preferences;

/**
 * Resets the guide, then shows it again only if the guide has never been used. Nothing runs once
 * the activity is destroyed.
 */
class GuidePublishRunnable implements Runnable {
    HomeNewActivity activity;
    @Override
    public void run() {
        if (!ActivityUtils.isActivityDestroyed(activity)) {
            activity.isGuideShown = true;
            activity.hideGuidePublish();
            if (!Preferences.getBoolean("is_used_guide_publish", false)) {
                activity.guidePublish.setVisibility(View.VISIBLE);
            }
        }
    }
}
