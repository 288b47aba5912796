// Stand-in for PlayerBase 3.3.x event.BundlePool: hands out the bundle an event or request
// carries.
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public final class BundlePool {

    private BundlePool() {
    }

    public static Bundle obtain() {
        return new Bundle();
    }
}
