// Stand-in for PlayerBase 3.3.x event.OnErrorEventListener: decoder failures ("int_arg1"/"int_arg2"
// carry the framework player's what/extra codes).
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public interface OnErrorEventListener {

    int ERROR_EVENT_COMMON = -88011;

    void onErrorEvent(int eventCode, Bundle bundle);
}
