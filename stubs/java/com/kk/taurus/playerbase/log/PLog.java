// Stand-in for PlayerBase 3.3.x log.PLog: the player's debug log.
package com.kk.taurus.playerbase.log;

import android.util.Log;

public final class PLog {

    private PLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
