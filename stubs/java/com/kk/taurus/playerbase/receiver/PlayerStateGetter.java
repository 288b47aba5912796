// Stand-in for PlayerBase 3.3.x receiver.PlayerStateGetter: lets a cover ask the player it is
// attached to for its state.
package com.kk.taurus.playerbase.receiver;

public interface PlayerStateGetter {

    int getState();

    boolean isBuffering();
}
