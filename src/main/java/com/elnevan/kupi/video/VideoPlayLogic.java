/*
 * Drives autoplay of feed videos in a RecyclerView. When scrolling stops, autoPlayVisible scans
 * the visible rows and acts on the first one whose media box is more than half on screen: it
 * either starts that row's video through the shared AssistPlayer singleton or marks it as the
 * adapter's GIF row. playingPosition is the shared state: playItem and switchPlayingPosition set
 * it, and onScrolled stops the player and resets it to -1 once that row leaves the visible range.
 * resumePlaying hands the player back to the row that playingPosition names. Visibility is
 * measured in screen coordinates against recyclerTop, captured on first layout, and screenHeight,
 * captured at construction.
 */
package com.elnevan.kupi.video;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.kk.taurus.playerbase.entity.DataSource;
import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.adapter.FeedListAdapter;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.network.RequestHashMap;
import com.elnevan.kupi.network.ServiceGenerator;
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

public class VideoPlayLogic {

    /**
     * Adapter position of the row that owns the video player, or -1 when none does;
     * refreshPlayingItem and onScrolled treat -1 as nothing to redraw or stop.
     */
    private int playingPosition = -1;

    private RecyclerView recyclerView;
    private FeedListAdapter adapter;
    private int screenHeight;
    /**
     * Screen y of the list's top edge, set by the first global layout callback; until then it is
     * 0, so visibility is measured from the top of the screen.
     */
    private int recyclerTop;
    private Context context;

    /**
     * Listeners are registered in the constructor, so scroll-driven autoplay works as soon as the
     * object exists.
     */
    public VideoPlayLogic(Context context, RecyclerView recyclerView, FeedListAdapter adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        registerListeners();
    }

    /**
     * Reports the play to analytics and the tracking upload, and stores the bean under
     * "feed_bean", where CompleteCover reads it for replay tracking. It then moves playingPosition
     * and starts the video. The playVideo request is enqueued asynchronously and both of its
     * callbacks are empty, so playback starts without waiting for it.
     */
    private void playItem(int position, FeedListBean feedListBean) {
        //umevent
        UmEventUtils.onEvent(context, "video_play", "page", "feed_" + adapter.getSource());

        RequestHashMap requestHashMap = AppTrackUpload.buildParams(feedListBean.getUuid(),
                Preferences.getUserId(),
                feedListBean.getId(),
                "video_play", "page",
                String.valueOf(System.currentTimeMillis()),
                "feed_" + adapter.getSource(),
                "exp",
                feedListBean.getAbtype());

        //自动播放参数
        requestHashMap.addParam("isAutoPlay", "1");
        //提交服务器
        AppTrackUpload.upload(requestHashMap);

        //传递Bean对象
        Preferences.putObject("feed_bean", feedListBean);

        // The server request identifies the viewer by device id, unless stored user info exists,
        // in which case the user id is sent instead.
        String userId = GlobalParams.deviceId;
        if (Preferences.getUserInfo() != null) {
            userId = Preferences.getUserId();
        }

        ServiceGenerator.getApiService().playVideo(feedListBean.getId(), userId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {

            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {

            }
        });

        // switchPlayingPosition runs first so the previously playing row is re-bound by the
        // adapter before playingPosition points at the new row.
        switchPlayingPosition(position);
        playVideoAt(position);

    }

    /**
     * 监听屏幕变化和滚动操作
     */
    private void registerListeners() {
        screenHeight = PUtil.getScreenHeight(recyclerView.getContext());
        // The list's screen position is only known after layout, so it is read in a one-shot
        // layout listener that removes itself; without the removal the listener would run on every
        // layout pass.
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
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Autoplay is attempted only when scrolling settles and the app is in the
                // foreground, so a fling does not start a video for each row it passes.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ActivityUtils.isBackground(context)) {
                    autoPlayVisible();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (playingPosition == -1) {     //如果未播放则不轮询
                    return;
                }

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                    int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                    linearLayoutManager.getChildCount();
                    // Once the playing row leaves the first..last visible range, the player stops,
                    // the row is re-bound and playingPosition is cleared, so the next idle scroll
                    // can choose a new row. Example: playing row 3 with rows 5..9 visible gives 3
                    // < 5, so playback stops.
                    if (playingPosition > lastVisiblePosition || playingPosition < firstVisiblePosition) {
                        AssistPlayer.getInstance().stop();
                        adapter.notifyItemChanged(playingPosition);
                        playingPosition = -1;     //停止时正显示位置为-1
                    }
                }
            }
        });
    }

    /**
     * 获取指定位置单个Bean对象
     */
    private FeedListBean getFeedBean(int position) {
        return adapter.getFeedItem(position);
    }

    /**
     * 刷新播放的item
     */
    private void refreshPlayingItem() {
        if (playingPosition >= 0) {
            adapter.notifyItemChanged(playingPosition);
        }
    }

    /**
     * 获取指定位置可见窗口高度
     */
    private int getVisibleHeight(int position) {
        // Clips the media box's height to the part below recyclerTop and above screenHeight, and
        // returns 0 when the row has no bound holder. Example: a 600-pixel box at y=100 with
        // recyclerTop 200 gives 600 + (100 - 200) = 500; at y=1500 with screenHeight 1920, 1500 +
        // 600 >= 1920 gives 1920 - 1500 = 420. A box lying wholly above the list top gives a
        // negative value.
        FeedListAdapter.FeedViewHolder viewHolder = getViewHolder(position);
        if (viewHolder == null) {
            return 0;
        }
        int[] location = new int[2];
        viewHolder.imageVideoBox.getLocationOnScreen(location);   //获取当前控件的绝对位置
        int height = viewHolder.imageVideoBox.getHeight();
        if (location[1] <= recyclerTop) {
            height = height + (location[1] - recyclerTop);
        } else if ((location[1] + height) >= screenHeight) {
            height = screenHeight - location[1];
        }
        return height;
    }

    /**
     * 指定位置是否超过一半可见
     */
    private boolean isMostlyVisible(int position) {
        FeedListAdapter.FeedViewHolder viewHolder = getViewHolder(position);
        if (viewHolder == null) {
            return false;
        }

        int height = viewHolder.imageVideoBox.getHeight();
        int visibleHeight = getVisibleHeight(position);      //获取当前窗口可见高度
        // The visible part must be strictly more than half. For a box 600 pixels tall, 301 visible
        // pixels are needed; an odd height rounds down, so 601 needs 301 too (601 / 2 = 300).
        return visibleHeight > height / 2;
    }

    public void resumePlaying() {
        // Posted to the list's message queue, so it runs after pending layout and the holder for
        // playingPosition can be found. The player gets the row's container with no new data
        // source, and is resumed only if it is paused. If that row is not laid out, nothing
        // happens.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                FeedListAdapter.FeedViewHolder targetHolder = getViewHolder(playingPosition);
                if (targetHolder != null) {
                    targetHolder.playCounterLayout.setVisibility(View.GONE);
                    targetHolder.playIcon.setVisibility(View.GONE);
                    AssistPlayer.getInstance().play(targetHolder.layoutContainer, null, "play_normal");

                    if (AssistPlayer.getInstance().getState() == BaseInternalPlayer.STATE_PAUSED) {
                        AssistPlayer.getInstance().resume();
                    }
                }
            }
        });
    }

    /**
     * Re-binds the old row before replacing the index; the adapter is not notified about the new
     * row here.
     */
    public void switchPlayingPosition(int position) {
        refreshPlayingItem();
        playingPosition = position;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    /**
     * 播放指定位置视频
     */
    public void playVideoAt(int position) {
        // Only the first entry of the bean's video list is played. A missing bean or an empty list
        // returns without playing, and so does a row with no bound holder.
        FeedListBean bean = getFeedBean(position);
        if (bean == null || bean.getVideos() == null || bean.getVideos().size() <= 0) {
            return;
        }

        FeedListBean.VideoInfo videoInfo = bean.getVideos().get(0);
        DataSource dataSource = new DataSource(videoInfo.getVideourl());
        dataSource.setTitle("豆皮");

        FeedListAdapter.FeedViewHolder holder = getViewHolder(position);
        if (holder != null) {
            holder.playCounterLayout.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.GONE);
            AssistPlayer.getInstance().play(holder.layoutContainer, dataSource, "play_normal");
        }
    }

    /**
     * 获取当前可见的可播放位置，播放视频
     */
    public void autoPlayVisible() {
        // Walks the visible rows top to bottom and stops at the first mostly visible row that
        // either has videos while autoplay is enabled or has a .gif image; rows further down are
        // ignored.
        if (adapter == null || recyclerView == null) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int startPos = linearLayoutManager.findFirstVisibleItemPosition();
            int endPos = linearLayoutManager.findLastVisibleItemPosition();

            for (int i = startPos; i <= endPos; i++) {
                if (isMostlyVisible(i) && i <= adapter.getItemCount() - 1) {
                    FeedListBean item = adapter.getFeedItem(i);

                    //1.可自动播放时播放视频
                    if (PlayVideoHelper.getInstance().isAutoPlayEnabled() && item != null && item.getVideos() != null && item.getVideos().size() > 0) {
                        // A row that is already playing is left alone, but it still ends the scan.
                        if (playingPosition != i) {
                            playItem(i, item);
                        }
                        return;
                    } else if (item != null && item.getImglist() != null && item.getImglist().size() > 0) {
                        //2.播放gif
                        for (int j = 0; j < item.getImglist().size(); j++) {
                            String url = item.getImglist().get(j).getUrl();
                            if (url != null && url.endsWith(".gif")) {
                                // A GIF row takes over. A running video is stopped and
                                // playingPosition is cleared, then the adapter's own
                                // playingPosition marks the GIF row, and notifyDataSetChanged
                                // re-binds every row with the new marker.
                                if (getPlayingPosition() != -1) {
                                    AssistPlayer.getInstance().stop();
                                    switchPlayingPosition(-1);
                                }
                                if (adapter.playingPosition != i) {
                                    adapter.playingPosition = i;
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

    /**
     * Unlike switchPlayingPosition, this does not re-bind the previously playing row.
     */
    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

    /**
     * 根据position获取ViewHolder
     */
    public FeedListAdapter.FeedViewHolder getViewHolder(int position) {
        // Uses the layout position, so the holder matches what is on screen now; it returns null
        // for rows that are not laid out or that use another holder type.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        if (holder != null && holder instanceof FeedListAdapter.FeedViewHolder) {
            return ((FeedListAdapter.FeedViewHolder) holder);
        }
        return null;
    }
}
