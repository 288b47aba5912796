// Stand-in for the Umeng common SDK's UMConfigure (com.umeng.commonsdk): no Umeng service is reached and
// nothing is recorded outside the app; it only keeps whether the SDK logs.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;

    /** The app key and channel would come from the manifest's meta-data; the stand-in reads none. */
    public static void init(Context context, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isDebugLog() {
        return logEnabled;
    }
}
