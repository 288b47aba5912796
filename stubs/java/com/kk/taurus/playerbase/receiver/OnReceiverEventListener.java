// Stand-in for PlayerBase 3.3.x receiver.OnReceiverEventListener: events the covers send (back,
// full screen, share, replay ...) to the page that plays the video.
package com.kk.taurus.playerbase.receiver;

import android.os.Bundle;

public interface OnReceiverEventListener {

    void onReceiverEvent(int eventCode, Bundle bundle);
}
