/*
 * Shows one ongoing, low-importance download notification. The constructor sets up the channel and
 * a builder that each updateProgress reuses, and cancel removes the notification.
 */
package com.elnevan.kupi.download.updateutils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.elnevan.kupi.R;

/**
 * The notification that shows how far the update download is.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "download";
    /**
     * One fixed id, so each notify replaces the previous progress and cancel finds it.
     */
    private static final int NOTIFICATION_ID = 1001;

    private final NotificationManager manager;
    private final NotificationCompat.Builder builder;

    public NotificationHelper(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String appName = context.getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android 8 on; creating one that already exists with this
            // id does not make a duplicate.
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(appName)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
    }

    /**
     * @param progress percent done, 0 to 100
     */
    public void updateProgress(int progress) {
        // Max is fixed at 100, so 42 draws the bar at 42% with the text "42%". setOnlyAlertOnce
        // keeps the repeated updates silent.
        builder.setProgress(100, progress, false).setContentText(progress + "%");
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void cancel() {
        manager.cancel(NOTIFICATION_ID);
    }
}
