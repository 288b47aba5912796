/*
 * Drives auto-play of videos in the topic page's RecyclerView. init records the screen height and
 * the list's top edge, then watches scrolling. When scrolling stops, autoPlayVisible picks the
 * first visible cell whose video box is more than half shown. It either starts that cell's video
 * through playFeed and playVideoAt, or, for an image cell with a GIF, hands the cell to the
 * adapter's gifPlayingPosition. During a scroll, a playing cell that leaves the visible range is
 * stopped. All methods share playingPosition, where -1 means nothing plays, and the single
 * AssistPlayer instance.
 */
package com.elnevan.kupi.video;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.kk.taurus.playerbase.entity.DataSource;
import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.TopicDetailAdapter;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.PlayVideoHelper;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.elnevan.kupi.video.utils.PUtil;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedPlayLogic {
    private Context context;
    /**
     * Bottom cut-off that getVisibleHeight uses for a cell's video box.
     */
    private int screenHeight;
    /**
     * Screen y of the list's top edge. It stays 0 until the first global layout fills it in.
     */
    private int recyclerTop;
    /**
     * Layout position of the cell that holds the player; -1 means none, and every check against it
     * relies on that value.
     */
    private int playingPosition = -1;
    private RecyclerView recyclerView;
    private TopicDetailAdapter adapter;

    /**
     * init runs at once, so the RecyclerView must already be the one this adapter feeds.
     */
    public FeedPlayLogic(Context context, RecyclerView recyclerView, TopicDetailAdapter adapter, String tabType) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        init();
    }

    /**
     * Caches the bean under "feed_bean" in Preferences and reports the play to the server, then
     * moves playingPosition and starts the video.
     */
    private void playFeed(final int visiblePos, final FeedListBean videoBean) {

        Preferences.putObject("feed_bean", videoBean);

        // The report carries the device id, unless user info is stored, in which case it carries
        // the user id.
        String uid = GlobalParams.deviceId;
        if (Preferences.getUserInfo() != null) {
            uid = Preferences.getUserId();
        }
        Call<com.elnevan.kupi.bean.Bean> call = ServiceGenerator.getApiService().playVideo(videoBean.getId(), uid);
        // The request is not awaited; playback below starts whether it succeeds or fails.
        call.enqueue(new Callback<com.elnevan.kupi.bean.Bean>() {
            @Override
            public void onResponse(Call<com.elnevan.kupi.bean.Bean> call, Response<com.elnevan.kupi.bean.Bean> response) {
            }

            @Override
            public void onFailure(Call<com.elnevan.kupi.bean.Bean> call, Throwable t) {
            }
        });

        // The position must be set before playVideoAt, so that notifyPlayingChanged refreshes the
        // cell that was playing, not this one.
        setPlayingPosition(visiblePos);
        playVideoAt(visiblePos);
    }

    private FeedListBean getFeedItem(int position) {
        // Positions here are the list's; a header (the topic page has one) comes before the data.
        return (FeedListBean) adapter.getItem(position - adapter.getHeaderLayoutCount());
    }

    private void init() {
        screenHeight = PUtil.getScreenHeight(recyclerView.getContext());
        // The list's screen position is only valid after layout, so a global layout listener reads
        // it and removes itself after the first call.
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
                // Auto-play is chosen only once scrolling settles, so cells passed during a fling
                // never start. It is skipped when ActivityUtils reports the context's activity
                // destroyed.
                if (state == RecyclerView.SCROLL_STATE_IDLE && !ActivityUtils.isActivityDestroyed(context)) {

                    autoPlayVisible();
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
                        // The playing cell is off screen, so the player stops, the adapter redraws
                        // that cell and the position is cleared.
                        AssistPlayer.getInstance().stop();
                        adapter.notifyItemChanged(playingPosition);
                        playingPosition = -1;
                    }
                }
            }
        });
    }

    /**
     * Returns how many pixels of the cell's video box are on screen. Example: recyclerTop 200, box
     * top 150 and height 400 give 400 + (150 - 200) = 350. A cell that is not bound gives 0.
     */
    private int getVisibleHeight(int position) {
        BaseViewHolder viewHolder = getViewHolder(position);
        if (viewHolder == null) return 0;
        int[] location = new int[2];
        FrameLayout frameLayout = viewHolder.getView(R.id.flImgVideoBox);
        frameLayout.getLocationOnScreen(location);
        int height = frameLayout.getHeight();
        // The box starts above the list's top edge, so the hidden part is cut off the top.
        if (location[1] <= recyclerTop) {
            return height + (location[1] - recyclerTop);
        } else {
            // The bottom is cut against the screen height, not the list's bottom. Example:
            // screenHeight 1920 and box top 1700 give 220.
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
     * Compares the visible height with half the box height using integer division. Example: height
     * 400 and visible 220 give 220 > 200, so the result is true. Unbound cells count as not
     * visible.
     */
    private boolean isHalfVisible(int position) {
        BaseViewHolder viewHolder = getViewHolder(position);
        if (viewHolder == null) return false;
        FrameLayout frameLayout = viewHolder.getView(R.id.flImgVideoBox);
        if (frameLayout == null) return false;
        int height = frameLayout.getHeight();
        int visibleHeight = getVisibleHeight(position);
        return visibleHeight > height / 2;
    }

    /**
     * Posted so it runs after any pending layout, when the holder for playingPosition can be
     * found. Nothing happens if that cell is not bound or nothing plays.
     */
    public void resumeCurrent() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                BaseViewHolder viewHolder = getViewHolder(playingPosition);
                if (viewHolder != null) {

                    viewHolder.getView(R.id.rl_play_counter).setVisibility(View.GONE);
                    viewHolder.getView(R.id.imgPlay).setVisibility(View.GONE);
                    // Only the cell's container is passed, with no new data source. If the player
                    // then reports paused, it is resumed.
                    AssistPlayer.getInstance().play(viewHolder.getView(R.id.layoutContainer), null, "play_normal");
                    if (AssistPlayer.getInstance().getState() == BaseInternalPlayer.STATE_PAUSED) {
                        AssistPlayer.getInstance().resume();
                    }
                }
            }
        });
    }

    /**
     * Refreshes the old cell before recording the new position; passing -1 clears playback state.
     */
    public void setPlayingPosition(int alwaysInTapCount) {
        notifyPlayingChanged();
        this.playingPosition = alwaysInTapCount;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    /**
     * Only the item's first video is used. Items without videos and cells that are not bound are
     * skipped without effect.
     */
    public void playVideoAt(int position) {
        FeedListBean feedBean = getFeedItem(position);
        if (feedBean == null ||
                feedBean.getVideos() == null ||
                feedBean.getVideos().size() <= 0) return;
        String videoUrl = feedBean.getVideos().get(0).getVideourl();
        DataSource dataSource = new DataSource(videoUrl);
        dataSource.setTitle("豆皮");

        BaseViewHolder viewHolder = getViewHolder(position);
        if (viewHolder != null) {
            // Hides the play counter and play icon before the player is attached to the cell's
            // container.
            viewHolder.getView(R.id.rl_play_counter).setVisibility(View.GONE);
            viewHolder.getView(R.id.imgPlay).setVisibility(View.GONE);
            AssistPlayer.getInstance().play(viewHolder.getView(R.id.layoutContainer), dataSource, "play_normal");
        }
    }

    /**
     * Looks up by layout position, so only cells that are currently laid out are found; -1 returns
     * null at once.
     */
    public BaseViewHolder getViewHolder(int position) {
        if (position == -1) return null;
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(position);
        if (viewHolder != null && viewHolder instanceof BaseViewHolder) {
            return (BaseViewHolder) viewHolder;
        }
        return null;
    }


    /**
     * 播放可见视频
     */
    public void autoPlayVisible() {
        // Scans from the top down and acts on the first half-visible cell that has a playable
        // video or a GIF, then returns. Half-visible cells with neither are passed over.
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
                    FeedListBean listBean = getFeedItem(i);
                    if (PlayVideoHelper.getInstance().isAutoPlayEnabled() && listBean != null && listBean.getVideos() != null
                            && listBean.getVideos().size() > 0) {

                        //先判断是否已有正在播放项
                        if (playingPosition != i) {
                            playFeed(i, listBean);
                        }
                        // Returning here keeps a lower half-visible cell from taking over, even
                        // when this cell is already playing.
                        return;
                    } else {
                        if (listBean != null &&
                                listBean.getImglist() != null &&
                                listBean.getImglist().size() > 0) {
                            int size = listBean.getImglist().size();
                            // The first URL ending in ".gif" decides; the rest of the list is not
                            // checked.
                            for (int j = 0; j < size; j++) {
                                String gifUrl = listBean.getImglist().get(j).getUrl();
                                if (gifUrl != null && gifUrl.endsWith(".gif")) {
                                    //是gif,播放
                                    if (getPlayingPosition() != -1) {
                                        // A GIF cell takes over from a running video. The player
                                        // stops, and setPlayingPosition(-1) redraws the video
                                        // cell.
                                        AssistPlayer.getInstance().stop();
                                        setPlayingPosition(-1);
                                    }

                                    if (adapter.gifPlayingPosition != i) {
                                        adapter.gifPlayingPosition = i;
                                        // The whole list is rebound, so that every cell sees the
                                        // new gifPlayingPosition.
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
