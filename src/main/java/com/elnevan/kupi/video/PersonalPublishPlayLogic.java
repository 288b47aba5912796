/*
 * Decides which row of a publish feed list plays video automatically, and stops playback once that
 * row scrolls out of view. autoPlayVisible runs when a scroll settles. It measures each visible
 * row's video box against recyclerTop and screenHeight, and acts on the first row more than half
 * shown that holds a video (with autoplay enabled) or a GIF. Video rows pass through trackAndPlay,
 * which reports the play and then calls switchPlayingTo and playAt. GIF rows stop any video and
 * set adapter.selectedPosition instead. playingPosition is shared by all of these; onScrolled
 * resets it, resume reattaches the player to it, and setPlayingPosition lets callers overwrite it.
 */
package com.elnevan.kupi.video;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.kk.taurus.playerbase.entity.DataSource;
import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.network.RequestHashMap;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.ui.personal.center.publish.PublishAdapter;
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

/**
 * Chooses which row of the publish list autoplays and keeps playingPosition in step with the
 * player from AssistPlayer.getInstance(). playingPosition is an adapter position, or -1 when nothing is
 * playing.
 */
public class PersonalPublishPlayLogic {
    /**
     * Used for event tracking and to skip autoplay once the hosting activity is destroyed.
     */
    private Context context;
    private RecyclerView recyclerView;
    private PublishAdapter adapter;

    /**
     * Screen height in pixels, read once in init; it bounds a row's visible height from below.
     */
    private int screenHeight;
    /**
     * Screen y of the list's top edge; stays 0 until the first global layout, then is measured
     * again after each settled scroll.
     */
    private int recyclerTop;

    private int playingPosition = -1;

    /**
     * init runs here, so the scroll and layout listeners are attached as soon as this object
     * exists.
     */
    public PersonalPublishPlayLogic(Context context, RecyclerView recyclerView, PublishAdapter adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        init();
    }

    /**
     * Emits the client event and an upload flagged isAutoPlay=1, saves the bean as "feed_bean" and
     * reports the play to the server before any playback change.
     */
    private void trackAndPlay(int position, FeedListBean bean) {
        // 友盟事件统计
        UmEventUtils.onEvent(context, "video_play",
                "page", "profile");
        RequestHashMap map = AppTrackUpload.buildParams(
                "",
                Preferences.getUserId(),
                bean.getId(),
                "video_play",
                "page",
                String.valueOf(System.currentTimeMillis()),
                "profile",
                "clk",
                bean.getAbtype());
        map.addParam("isAutoPlay", "1");
        AppTrackUpload.upload(map);
        Preferences.putObject("feed_bean", bean);
        // 服务器统计播放
        String userId = GlobalParams.deviceId;
        // Guests are reported by device id; once user info is stored, the user id is sent instead.
        if (Preferences.getUserInfo() != null) {
            userId = Preferences.getUserId();
        }
        // Both callbacks are empty, so whatever the server returns, playback goes ahead.
        ServiceGenerator.getApiService().playVideo(bean.getId(), userId).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {

            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {

            }
        });

        // switchPlayingTo comes first so the previously playing row is rebound and playingPosition
        // points here before playAt attaches the player.
        switchPlayingTo(position);
        playAt(position);
    }

    private FeedListBean getFeedAt(int position) {
        return adapter.getFeed(position);
    }

    private void init() {
        screenHeight = PUtil.getScreenHeight(recyclerView.getContext());
        // Removes itself after the first layout, when the list first has a real screen position.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] position = new int[2];
                recyclerView.getLocationOnScreen(position);
                /* recyclerView 位置离屏幕顶部距离，整个屏幕顶部*/
                recyclerTop = position[1];
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs only once scrolling has come to rest, not on each scrolled frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Measures recyclerTop again on the next layout pass; the autoPlayVisible call
                    // below still sees the old value.
                    PersonalPublishPlayLogic.this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            int[] position = new int[2];
                            PersonalPublishPlayLogic.this.recyclerView.getLocationOnScreen(position);

                            recyclerTop = position[1];
                            PersonalPublishPlayLogic.this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                    if (!ActivityUtils.isActivityDestroyed(context)) {
                        autoPlayVisible();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Returns early when nothing is playing.
                if (playingPosition == -1) return;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                    int last = llm.findLastVisibleItemPosition();
                    int first = llm.findFirstVisibleItemPosition();
                    int count = llm.getChildCount();
                    // Playback stops only after the playing row has left first..last entirely.
                    // E.g. playing 9 with 2..6 visible: destroy, rebind row 9, playingPosition -1.
                    if (playingPosition > last || playingPosition < first) {
                        AssistPlayer.getInstance().destroy();//停止播放
                        adapter.notifyItemChanged(playingPosition);
                        playingPosition = -1;
                    }
                }
            }
        });
    }

    /**
     * Null when the position is not laid out or holds another holder type; every caller takes null
     * to mean the row is not shown.
     */
    private PublishAdapter.PublishViewHolder getHolderAt(int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        if (holder != null && holder instanceof PublishAdapter.PublishViewHolder) {
            return (PublishAdapter.PublishViewHolder) holder;
        }
        return null;
    }

    /**
     * Rebinds the playing row, if there is one.
     */
    private void refreshPlaying() {
        if (playingPosition >= 0) {
            adapter.notifyItemChanged(playingPosition);
        }
    }

    /**
     * Pixels of the row's video box shown between recyclerTop and screenHeight; 0 if the row has
     * no holder.
     */
    private int visibleHeightAt(int position) {
        PublishAdapter.PublishViewHolder holder = getHolderAt(position);
        if (holder == null) return 0;
        int[] holderLoc = new int[2];
        holder.imageVideoBox.getLocationOnScreen(holderLoc);
        int holderHeight = holder.imageVideoBox.getHeight();
        int visibleHeight;
        // The box top is at or above the list top and is cut by the offset. E.g. recyclerTop 300,
        // box at y=100, height 500: offset -200, visible 300.
        if (holderLoc[1] <= recyclerTop) {
            int offset = holderLoc[1] - recyclerTop;
            visibleHeight = holderHeight + offset;
        } else {
            // The box starts inside the list and is cut only at the screen bottom. E.g.
            // screenHeight 2000, box at y=1800, height 500: bottom 2300, visible 200.
            int bottom = holderLoc[1] + holderHeight;
            visibleHeight = bottom >= screenHeight ? (screenHeight - holderLoc[1]) : holderHeight;
        }
        return visibleHeight;
    }

    /**
     * 判断视频播放组件是否超过1/2位于屏幕
     */
    private boolean isMostlyVisible(int position) {
        PublishAdapter.PublishViewHolder holder = getHolderAt(position);
        if (holder == null) return false;
        int height = holder.imageVideoBox.getHeight();
        int visible = visibleHeightAt(position);
        // More than half with integer division: a 500px box needs 251px, so 300 counts and 200
        // does not.
        return visible > height / 2;
    }

    //将播放器重新挂到当前播放项，暂停时恢复播放
    public void resume() {
        // Posted so the holder lookup happens after pending layout; play gets a null DataSource
        // and the cover container, and resume is called only in STATE_PAUSED.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                PublishAdapter.PublishViewHolder holder = getHolderAt(playingPosition);
                if (holder != null) {
                    // A black background is set on the cover only when the first video's height is
                    // 0 and the position is within the adapter's count.
                    if (adapter != null && playingPosition <= adapter.getItemCount() - 1
                            && adapter.getFeed(playingPosition).getVideos() != null
                            && adapter.getFeed(playingPosition).getVideos().size() > 0
                            && adapter.getFeed(playingPosition).getVideos().get(0).getHeight() == 0) {
                        holder.coverContainer.setBackgroundColor(Color.BLACK);
                    }
                    holder.playCounterLayout.setVisibility(View.GONE);
                    holder.playIcon.setVisibility(View.GONE);
                    AssistPlayer.getInstance().play(holder.coverContainer, null, "play_normal");
                    if (AssistPlayer.getInstance().getState() == BaseInternalPlayer.STATE_PAUSED) {
                        AssistPlayer.getInstance().resume();
                    }
                }
            }
        });
    }

    /**
     * Rebinds the old row, then stores the new position; -1 means nothing plays.
     */
    public void switchPlayingTo(int position) {
        refreshPlaying();
        playingPosition = position;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    //播放第几个视频
    public void playAt(int position) {
        // Plays the first entry of the feed's videos, and only when the row's holder is on screen.
        FeedListBean bean = getFeedAt(position);
        if (bean != null && bean.getVideos() != null && bean.getVideos().size() > 0) {
            DataSource source = new DataSource(bean.getVideos().get(0).getVideourl());
            source.setTitle("豆皮");
            PublishAdapter.PublishViewHolder holder = getHolderAt(position);
            if (holder != null) {
                FeedListBean.VideoInfo videoInfo = bean.getVideos().get(0);
                // Either dimension being 0 turns the cover container black before the player is
                // attached to it.
                if (videoInfo.getWidth() == 0 || videoInfo.getHeight() == 0) {
                    holder.coverContainer.setBackgroundColor(Color.BLACK);
                }
                holder.playCounterLayout.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.GONE);
                AssistPlayer.getInstance().play(holder.coverContainer, source, "play_normal");
            }
        }

    }


    /**
     * Scans visible rows in order and stops at the first mostly visible row that has a playable
     * video or a GIF.
     */
    public void autoPlayVisible() {
        if (adapter == null)
            return;
        if (recyclerView == null)
            return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            int first = llm.findFirstVisibleItemPosition();
            int last = llm.findLastVisibleItemPosition();
            for (int i = first; i <= last; i++) {
                if (isMostlyVisible(i)) {
                    // A mostly visible position beyond getItemCount()-1 ends the scan without
                    // playing.
                    if (i > adapter.getItemCount() - 1) {
                        return;
                    }
                    FeedListBean bean = adapter.getFeed(i);
                    // Autoplay must be enabled for a video row to win; a row that is already
                    // playing is not restarted, yet the scan still stops.
                    if (PlayVideoHelper.getInstance().isAutoPlayEnabled() && bean != null && bean.getVideos() != null && bean.getVideos().size() > 0) {
                        if (playingPosition != i) {
                            trackAndPlay(i, bean);
                        }
                        return;
                    }
                    //gif自动播放
                    if (bean != null && bean.getImglist() != null && bean.getImglist().size() > 0) {
                        // The first url ending in .gif selects this row, stopping any video and
                        // clearing playingPosition; the full rebind happens only when the
                        // selection changes. A row with neither a video nor a GIF moves the scan
                        // on.
                        for (int j = 0; j < bean.getImglist().size(); j++) {
                            String url = bean.getImglist().get(j).getUrl();
                            if (url != null && url.endsWith(".gif")) {
                                if (getPlayingPosition() != -1) {
                                    AssistPlayer.getInstance().destroy();//停止播放
                                    switchPlayingTo(-1);
                                }
                                if (adapter.selectedPosition != i) {
                                    adapter.selectedPosition = i;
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
     * Unlike switchPlayingTo, this stores the position without rebinding the row that was playing.
     */
    public void setPlayingPosition(int position) {
        playingPosition = position;
    }
}
