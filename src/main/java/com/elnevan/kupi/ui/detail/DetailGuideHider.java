/*
 * Dismisses the detail guide: unless the activity is destroyed, it sets guideDismissed, calls
 * hideGuide, and shows guideCommentIcon while the is_used_guide_comment preference is still false.
 */
package com.elnevan.kupi.ui.detail;

import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.Preferences;

class DetailGuideHider implements Runnable {
    final DetailActivity activity;

    DetailGuideHider(DetailActivity detailActivity) {
        this.activity = detailActivity;
    }

    public void run() {
        // Nothing changes when ActivityUtils.isActivityDestroyed returns true for the activity.
        if (!ActivityUtils.isActivityDestroyed(this.activity)) {
            this.activity.guideDismissed = true;
            this.activity.hideGuide();
            if (!Preferences.getBoolean("is_used_guide_comment", Boolean.valueOf(false))) {
                // The argument 0 is View.VISIBLE.
                this.activity.guideCommentIcon.setVisibility(0);
            }
        }
    }
}
