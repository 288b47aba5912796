/*
 * Reattaches the shared player to the row at logic.playingPosition. If that row's holder is found,
 * the container is painted black when the feed's first video reports height 0. The counter and
 * play icon are hidden, the player is started in the container with no data source, and it is
 * resumed if it was paused.
 */
package com.elnevan.kupi.ui.home.fragment.personal.publish;

import android.graphics.Color;
import android.view.View;

import com.elnevan.kupi.video.play.AssistPlayer;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;

class PlayingHolderRunnable implements Runnable {

    /**
     * Must be assigned before run is called; nothing in this class sets it.
     */
    PersonalPublishPlayLogic logic;

    @Override
    public void run() {
        PublishAdapter.PublishViewHolder publishViewHolder = logic.findViewHolder(logic.playingPosition);
        if (publishViewHolder != null) {

            if (logic.adapter != null && logic.playingPosition <= logic.adapter.getItemCount() - 1
                    && logic.adapter.getItem(logic.playingPosition).getVideos() != null && logic.adapter.getItem(logic.playingPosition).getVideos().size() > 0
                    && logic.adapter.getItem(logic.playingPosition).getVideos().get(0).getHeight() == 0) {
                publishViewHolder.layoutContainer.setBackgroundColor(Color.BLACK);
            }

            // Unlike playVideoAt, the play call below passes a null data source.
            publishViewHolder.playCounterLayout.setVisibility(View.GONE);
            publishViewHolder.playIcon.setVisibility(View.GONE);
            //播放
            AssistPlayer.getInstance().play(publishViewHolder.layoutContainer, null, "play_normal");
            // Resume is called only for a paused player; other states are left as play set them.
            if (AssistPlayer.getInstance().getState() == BaseInternalPlayer.STATE_PAUSED) {
                AssistPlayer.getInstance().resume();
            }
        }
    }
}
