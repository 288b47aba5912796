// Stand-in for the Alibaba feedback SDK's FeedbackAPI (com.alibaba.sdk.android.feedback.impl): the feedback
// service is unavailable, so no feedback page opens; the app passes no callback to be told.
package com.alibaba.sdk.android.feedback.impl;

import android.util.Log;

public class FeedbackAPI {

    /** The icon is for the feedback page's back button; there is no page to put it on. */
    public static void setBackIcon(int resId) {
    }

    public static void openFeedbackActivity() {
        Log.w("FeedbackAPI", "feedback service unavailable");
    }
}
