// Stand-in for PlayerBase 3.3.x player.OnTimerUpdateListener: receivers implementing it get the
// playback position once a second while playing.
package com.kk.taurus.playerbase.player;

public interface OnTimerUpdateListener {

    void onTimerUpdate(int curr, int duration, int bufferPercentage);
}
