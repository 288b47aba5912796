package com.elnevan.kupi.download.updateutils;

import android.content.Context;

import java.lang.reflect.Method;

public class NotificationBarUtil {

    /**
     * Opens or closes the notification shade. The status bar service has no public method for this,
     * so it is called by name; where the system refuses, the shade stays as it is.
     */
    public static void setExpanded(Context context, boolean expanded) {
        Object statusBar = context.getSystemService("statusbar");
        if (statusBar == null) {
            return;
        }
        try {
            Method method = statusBar.getClass().getMethod(expanded ? "expandNotificationsPanel" : "collapsePanels");
            method.invoke(statusBar);
        } catch (Exception e) {
            // Not allowed or not present on this system.
        }
    }
}
