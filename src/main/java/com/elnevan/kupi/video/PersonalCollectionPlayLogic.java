/*
 * Runs auto-play for the RecyclerView of the personal collection page. Each time scrolling
 * settles, autoPlayVisible picks the first visible cell whose video box is more than half shown.
 * It then starts that cell's video through playFeed and playVideoAt, or marks a GIF cell through
 * the adapter's selectedPosition. playFeed also logs and uploads tracking data before the player
 * starts. The list's top edge, used for visibility, is read after the first layout and read again
 * after each settled scroll. While the list scrolls, a playing cell that leaves the visible range
 * is stopped. State is shared through playingPosition (-1 for none) and the single AssistPlayer
 * instance.
 */
package com.elnevan.kupi.video;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.kk.taurus.playerbase.entity.DataSource;
import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.network.RequestHashMap;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.ui.personal.center.collection.CollectionAdapter;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.PlayVideoHelper;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.elnevan.kupi.video.utils.PUtil;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalCollectionPlayLogic {
    private Context context;
    private int screenHeight;
    /**
     * Screen y of the list's top edge; stays 0 until a global layout fills it in.
     */
    private int recyclerTop;
    /**
     * Layout position of the cell that holds the player; -1 means none.
     */
    private int playingPosition = -1;
    private RecyclerView recyclerView;
    private CollectionAdapter adapter;

    /**
     * init runs at once and attaches its listeners to this RecyclerView.
     */
    public PersonalCollectionPlayLogic(Context context, RecyclerView recyclerView, CollectionAdapter adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        init();
    }

    /**
     * Records the play three ways: an event, a tracking upload and a server play report. It then
     * moves playingPosition and starts the video.
     */
    private void playFeed(final int visiblePos, final FeedListBean videoBean) {

        // Logs a "video_play" event with page "profile" through UmEventUtils.
        UmEventUtils.onEvent(context, "video_play",
                "page", "profile");

        // The tracking record carries the user id, the item id, a current millisecond timestamp
        // and the item's abtype, among other fields.
        RequestHashMap upload = AppTrackUpload.buildParams("",
                Preferences.getUserId(),
                videoBean.getId(),
                "video_play",
                "page",
                String.valueOf(System.currentTimeMillis()),
                "profile",
                "clk",
                videoBean.getAbtype());

        // Every call from here is auto-play, so the flag is always "1".
        upload.addParam("isAutoPlay", "1"); // 1表示自动播放
        AppTrackUpload.upload(upload);

        Preferences.putObject("feed_bean", videoBean);

        String uid = GlobalParams.deviceId;
        // The play report carries the device id, unless user info is stored, in which case it
        // carries the user id.
        if (Preferences.getUserInfo() != null) uid = Preferences.getUserId();
        Call<com.elnevan.kupi.bean.Bean> call = ServiceGenerator.getApiService().playVideo(videoBean.getId(), uid);
        // The response is ignored; playback below does not wait for it.
        call.enqueue(new Callback<com.elnevan.kupi.bean.Bean>() {
            @Override
            public void onResponse(Call<com.elnevan.kupi.bean.Bean> call, Response<com.elnevan.kupi.bean.Bean> response) {
            }

            @Override
            public void onFailure(Call<com.elnevan.kupi.bean.Bean> call, Throwable t) {
            }
        });

        // The position is set first, so that the previously playing cell is redrawn before the new
        // one starts.
        setPlayingPosition(visiblePos);
        playVideoAt(visiblePos);
    }

    private FeedListBean getFeedItem(int position) {
        // Positions are passed to getFeed with no header offset.
        return (FeedListBean) adapter.getFeed(position);
    }

    /**
     * Returns null for cells that are not laid out or hold another holder type. Callers treat null
     * as not visible.
     */
    private CollectionAdapter.CollectionViewHolder getViewHolder(int position) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(position);
        if (viewHolder != null && viewHolder instanceof CollectionAdapter.CollectionViewHolder) {
            return (CollectionAdapter.CollectionViewHolder) viewHolder;
        }
        return null;
    }

    private void init() {
        screenHeight = PUtil.getScreenHeight(recyclerView.getContext());
        // The first layout supplies the list's screen position; the listener removes itself so it
        // reads only once.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                recyclerView.getLocationOnScreen(location);
                recyclerTop = location[1];
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                super.onScrollStateChanged(recyclerView, state);
                if (state == RecyclerView.SCROLL_STATE_IDLE) {

                    // On every settled scroll, another one-shot listener reads the top edge again
                    // after the next layout. This lets recyclerTop follow any shift of the list on
                    // screen.
                    PersonalCollectionPlayLogic.this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            int[] location = new int[2];
                            PersonalCollectionPlayLogic.this.recyclerView.getLocationOnScreen(location);
                            recyclerTop = location[1];
                            PersonalCollectionPlayLogic.this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });

                    // Auto-play is skipped when ActivityUtils reports the context's activity
                    // destroyed.
                    if (!ActivityUtils.isActivityDestroyed(context)) {
                        autoPlayVisible();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // There is nothing to stop while no cell plays.
                if (playingPosition == -1) return;

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                    int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();

                    int childCount = linearLayoutManager.getChildCount();

                    //正在播放的部分不可见
                    if (playingPosition > lastVisible || playingPosition < firstVisible) {
                        // The playing cell has left the visible range. The player stops, the
                        // adapter redraws that cell, and the position is cleared so the next idle
                        // scroll can pick again.
                        AssistPlayer.getInstance().stop();
                        adapter.notifyItemChanged(playingPosition);
                        playingPosition = -1;
                    }
                }
            }
        });
    }

    /**
     * Returns the on-screen pixel height of the cell's videoBox. Example: recyclerTop 200, box top
     * 150 and height 400 give 350. An unbound cell gives 0.
     */
    private int getVisibleHeight(int position) {
        CollectionAdapter.CollectionViewHolder viewHolder = getViewHolder(position);
        if (viewHolder == null) return 0;
        int[] location = new int[2];
        viewHolder.videoBox.getLocationOnScreen(location);
        int height = viewHolder.videoBox.getHeight();
        // The box is partly above the list's top, so the hidden part is subtracted.
        if (location[1] <= recyclerTop) {
            return height + (location[1] - recyclerTop);
        } else {
            // The bottom clip uses the screen height. Example: screenHeight 1920 and top 1700 give
            // 220.
            if (location[1] + height >= screenHeight) {
                return screenHeight - location[1];
            } else {
                //完全可见
                return height;
            }
        }
    }

    private void notifyPlayingChanged() {
        // refresh the item that was playing
        if (playingPosition >= 0) {
            adapter.notifyItemChanged(playingPosition);
        }
    }

    /**
     * True when more than half of the videoBox height is shown. Example: height 400 needs at least
     * 201 visible pixels.
     */
    private boolean isHalfVisible(int position) {
        CollectionAdapter.CollectionViewHolder viewHolder = getViewHolder(position);
        if (viewHolder == null) return false;
        int height = viewHolder.videoBox.getHeight();
        int visibleHeight = getVisibleHeight(position);
        return visibleHeight > height / 2;
    }

    /**
     * Posted to the RecyclerView so the lookup happens after pending layout. If the playing cell
     * is not bound or nothing plays, nothing happens.
     */
    public void resume() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                CollectionAdapter.CollectionViewHolder viewHolder = getViewHolder(playingPosition);
                if (viewHolder != null) {

                    viewHolder.playCounterLayout.setVisibility(View.GONE);
                    viewHolder.playIcon.setVisibility(View.GONE);
                    // The player is given the cell's container with no new data source. If it
                    // reports paused, it is resumed.
                    AssistPlayer.getInstance().play(viewHolder.layoutContainer, null, "play_normal");
                    if (AssistPlayer.getInstance().getState() == BaseInternalPlayer.STATE_PAUSED) {
                        AssistPlayer.getInstance().resume();
                    }
                }
            }
        });
    }

    /**
     * Redraws the old cell before recording the new position; -1 clears it.
     */
    public void setPlayingPosition(int alwaysInTapCount) {
        notifyPlayingChanged();
        this.playingPosition = alwaysInTapCount;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    /**
     * Plays only the item's first video. Items with no videos, or cells not bound, are skipped
     * without effect.
     */
    public void playVideoAt(int position) {
        FeedListBean feedBean = getFeedItem(position);
        if (feedBean == null ||
                feedBean.getVideos() == null ||
                feedBean.getVideos().size() <= 0) return;
        String videoUrl = feedBean.getVideos().get(0).getVideourl();
        DataSource dataSource = new DataSource(videoUrl);
        dataSource.setTitle("豆皮");

        CollectionAdapter.CollectionViewHolder viewHolder = getViewHolder(position);
        if (viewHolder != null) {
            // The counter and play icon are hidden before the player is attached to the cell's
            // container.
            viewHolder.playCounterLayout.setVisibility(View.GONE);
            viewHolder.playIcon.setVisibility(View.GONE);
            AssistPlayer.getInstance().play(viewHolder.layoutContainer, dataSource, "play_normal");
        }
    }


    /**
     * 播放可见视频
     */
    public void autoPlayVisible() {
        // Scans from the top down and handles only the first half-visible cell that has a playable
        // video or a GIF.
        if (adapter == null || recyclerView == null) return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
            for (int i = firstVisible; i <= lastVisible; i++) {
                if (isHalfVisible(i)) {
                    //屏幕上一半可见的cell
                    if (i > (adapter.getItemCount() - 1)) return;
                    FeedListBean listBean = (FeedListBean) adapter.getFeed(i);
                    if (PlayVideoHelper.getInstance().isAutoPlayEnabled() && listBean != null &&
                            listBean.getVideos() != null && listBean.getVideos().size() > 0) {

                        //先判断是否已有正在播放项
                        if (playingPosition != i) {
                            playFeed(i, listBean);
                        }
                        // Returning here, even when the cell already plays, keeps lower cells from
                        // taking over.
                        return;
                    } else {
                        if (listBean != null &&
                                listBean.getImglist() != null &&
                                listBean.getImglist().size() > 0) {
                            int size = listBean.getImglist().size();
                            // The first image URL ending in ".gif" decides; later images are not
                            // checked.
                            for (int j = 0; j < size; j++) {
                                String gifUrl = listBean.getImglist().get(j).getUrl();
                                if (gifUrl != null && gifUrl.endsWith(".gif")) {
                                    //是gif,播放
                                    if (getPlayingPosition() != -1) {
                                        // A GIF cell replaces a running video: the player stops
                                        // and setPlayingPosition(-1) redraws the video cell.
                                        AssistPlayer.getInstance().stop();
                                        setPlayingPosition(-1);
                                    }

                                    if (adapter.selectedPosition != i) {
                                        adapter.selectedPosition = i;
                                        // The whole list is rebound so every cell sees the new
                                        // selectedPosition; a repeat on the same cell causes no
                                        // rebind.
                                        adapter.notifyDataSetChanged();
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
