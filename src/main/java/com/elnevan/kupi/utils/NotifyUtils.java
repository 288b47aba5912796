/*
 * Registers and unregisters receivers on the app-wide LocalBroadcastManager, built from the
 * application context so no screen is held; the broadcasts stay inside this process.
 */
package com.elnevan.kupi.utils;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.elnevan.kupi.KuPiApplication;

/**
 * In-app broadcasts (LocalBroadcastManager) between screens.
 */
public class NotifyUtils {

    public static void registerReceiver(BroadcastReceiver receiver, String action) {
        // Each registration filters on a single action, so a receiver that needs several actions
        // is registered once per action; unregisterReceiver then removes all of them.
        LocalBroadcastManager.getInstance(KuPiApplication.getAppContext()).registerReceiver(receiver, new IntentFilter(action));
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(KuPiApplication.getAppContext()).unregisterReceiver(receiver);
    }
}
