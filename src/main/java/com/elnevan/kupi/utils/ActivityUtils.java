/*
 * Answers lifecycle questions for UI code. The last two methods cast the application context to
 * KuPiApplication and read the activity list and foreground state it keeps, so they require that
 * application class.
 */
package com.elnevan.kupi.utils;

import android.app.Activity;
import android.content.Context;

import com.elnevan.kupi.KuPiApplication;

/**
 * 页面状态判断
 */
public class ActivityUtils {

    /**
     * context 是正在关闭或已销毁的页面（或为 null）时为 true，此时不再加载图片、弹窗或更新界面
     */
    public static boolean isActivityDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        // A non-Activity context, such as the application, counts as alive.
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        // Activity.isDestroyed needs API level 17 or later.
        return activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * 应用中是否有该类的页面未关闭
     */
    public static boolean isActivityExist(Context context, Class<?> activityClass) {
        KuPiApplication application = (KuPiApplication) context.getApplicationContext();
        for (Activity activity : application.getActivities()) {
            // isInstance also matches subclasses; activities that are already finishing are
            // skipped.
            if (activityClass.isInstance(activity) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 应用是否在后台（没有页面在前台）
     */
    public static boolean isBackground(Context context) {
        return !((KuPiApplication) context.getApplicationContext()).isForeground();
    }
}
