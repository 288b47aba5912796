// Stand-in for the Pangle ad SDK's TTAdManager (com.bytedance.sdk.openadsdk): hands out ad loaders that
// serve no ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    /**
     * The real SDK asks for the phone-state and storage permissions here. Nothing is served, so
     * nothing is asked.
     */
    public void requestPermissionIfNecessary(Context context) {
    }
}
