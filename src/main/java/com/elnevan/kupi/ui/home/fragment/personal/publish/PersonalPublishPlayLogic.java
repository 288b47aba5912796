/*
 * Auto-plays videos in the publish list and stops them once they scroll away. The constructor
 * measures the screen height and, through a one-shot layout listener, the list's top on screen. A
 * scroll listener then stops the shared AssistPlayer when the playing row leaves the visible
 * range, and calls autoPlayVisible when scrolling settles. That method picks the first visible row
 * whose video box is more than half shown. For a video row, startVideo reports the play, moves
 * playingPosition and calls playVideoAt; for a GIF row, it stops any video and selects that row in
 * the adapter.
 */
package com.elnevan.kupi.ui.home.fragment.personal.publish;

import android.content.Context;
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
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.PlayVideoHelper;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.elnevan.kupi.video.utils.PUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalPublishPlayLogic {

    /**
     * Adapter position of the row that owns the player, or -1 when none. The scroll listener,
     * autoPlayVisible and PlayingHolderRunnable all read it.
     */
    int playingPosition = -1;

    private Context context;
    private RecyclerView recyclerView;
    PublishAdapter adapter;

    //视频播放逻辑

    private int screenHeight;

    /**
     * On-screen y of the list's top edge, 0 until the first layout pass. getVisibleHeight uses it
     * as the upper clip edge and screenHeight as the lower one.
     */
    private int recyclerTop;

    public PersonalPublishPlayLogic(Context context, RecyclerView recyclerView, PublishAdapter adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.adapter = adapter;

        initListeners();
    }


    /**
     * 开始播放
     *
     * @param position 播放位置
     * @param info     播放的信息
     */

    private void startVideo(final int position, FeedListBean info) {
        // Stores the feed under "feed_bean" and reports a play event marked isAutoPlay 1. It then
        // asks the server to count the play, sending the user id when user info exists and the
        // device id otherwise; the reply is ignored.
        Preferences.putObject("feed_bean",info);
        UmEventUtils.onEvent(context, "video_play", "page", "profile");
        RequestHashMap map = AppTrackUpload.buildParams("",
                Preferences.getUserId(),
                info.getId(),
                "video_play",
                "page", String.valueOf(System.currentTimeMillis()),
                "profile",
                "clk",
                info.getAbtype());
        map.addParam("isAutoPlay", "1");
        AppTrackUpload.upload(map);
        String rd = GlobalParams.deviceId;
        if (Preferences.getUserInfo() != null) {
            rd = Preferences.getUserId();
        }
        ServiceGenerator.getApiService().playVideo(info.getId(), rd).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {

            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {

            }
        });

        //更新播放的位置
        updatePlayingPosition(position);
        //再去播放
        playVideoAt(position);
    }


    private void initListeners() {

        // Screen height in pixels, the lower clip edge in getVisibleHeight.
        screenHeight = PUtil.getScreenHeight(recyclerView.getContext());

        // Removes itself after the first layout, so recyclerTop is measured once here; it is
        // measured again each time scrolling stops.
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
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Nothing is playing, so there is nothing to stop.
                if (playingPosition == -1) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int last = linearLayoutManager.findLastVisibleItemPosition();
                    int first = linearLayoutManager.findFirstVisibleItemPosition();
                    int childCount = linearLayoutManager.getChildCount();
                    // Example: with row 3 playing and rows 5..9 visible, this stops the player,
                    // rebinds row 3 so it redraws without the player, and clears the position.
                    if (playingPosition > last || playingPosition < first) {
                        //屏幕不可见了
                        AssistPlayer.getInstance().stop();
                        adapter.notifyItemChanged(playingPosition);
                        playingPosition = -1;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is RecyclerView.SCROLL_STATE_IDLE. The new layout listener updates
                // recyclerTop only on the next layout pass, so autoPlayVisible below uses the
                // value measured earlier.
                if (newState == 0) {
                    PersonalPublishPlayLogic.this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int[] location = new int[2];
                            PersonalPublishPlayLogic.this.recyclerView.getLocationOnScreen(location);
                            recyclerTop = location[1];

                            PersonalPublishPlayLogic.this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                    // Skips auto-play once the hosting activity is destroyed.
                    if (!ActivityUtils.isActivityDestroyed(context)) {
                        autoPlayVisible();
                    }
                }
            }
        });

    }

    private FeedListBean getFeed(int position) {
        return adapter.getItem(position);
    }

    private void refreshPlayingItem() {
        if (playingPosition >= 0) {
            adapter.notifyItemChanged(playingPosition);
        }
    }

    /**
     * Returns null when the row is not laid out or holds another holder type. Package access lets
     * PlayingHolderRunnable use it.
     */
    final PublishAdapter.PublishViewHolder findViewHolder(int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        if (holder != null && holder instanceof PublishAdapter.PublishViewHolder) {
            return (PublishAdapter.PublishViewHolder) holder;
        }
        return null;
    }

    /**
     * Returns the pixels of the row's video box that lie between recyclerTop and screenHeight, or
     * 0 with no holder. With recyclerTop 200 and screenHeight 1920, a 400-pixel box at y 100 gives
     * 100 - 200 + 400 = 300. At y 1700 it gives 1920 - 1700 = 220, and at y 600 it gives the full
     * 400. A box wholly above the top gives a negative value.
     */
    private int getVisibleHeight(int position) {
        PublishAdapter.PublishViewHolder holder = findViewHolder(position);
        if (holder == null) {
            return 0;
        }
        int rh = 0;
        int location[] = new int[2];
        holder.imgVideoBox.getLocationOnScreen(location);
        int height = holder.imgVideoBox.getHeight();
        if (location[1] <= recyclerTop) {
            rh = location[1] - recyclerTop + height;
        } else if (location[1] + height >= screenHeight) {
            rh = screenHeight - location[1];
        } else {
            rh = height;
        }
        return rh;
    }


    //是否大部分是可见的
    private boolean isMostlyVisible(int position) {
        int rh = 0;
        PublishAdapter.PublishViewHolder holder = findViewHolder(position);
        if (holder == null) {
            return false;
        }
        int height = holder.imgVideoBox.getHeight();
        rh = getVisibleHeight(position);

        // Uses integer division, so a 400-pixel box needs more than 200 visible: 300 and 220 pass.
        // A box of height 0 never passes.
        if (rh > height / 2) {
            return true;
        } else {
            return false;
        }
    }


    public int getPlayingPosition() {
        return playingPosition;
    }


    public void updatePlayingPosition(int position) {
        // Rebinds the old row before overwriting the field, because refreshPlayingItem reads
        // playingPosition; the new row is not rebound here.
        refreshPlayingItem();
        playingPosition = position;
    }

    public void autoPlayVisible() {
        if (adapter == null) return;
        if (recyclerView == null) return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int first = linearLayoutManager.findFirstVisibleItemPosition();
            int last = linearLayoutManager.findLastVisibleItemPosition();

            // Stops at the first mostly visible row that has a playable video or a GIF; a row with
            // neither lets the loop go on.
            for (int i = first; i <= last; i++) {
                if (isMostlyVisible(i)) {
                    // Out-of-range positions are skipped only after the visibility check.
                    if (i > adapter.getItemCount() - 1) {
                        continue;
                    }
                    FeedListBean msg = adapter.getItem(i);
                    //播放视频
                    if (PlayVideoHelper.getInstance().isAutoPlayEnabled() && msg != null && msg.getVideos() != null && msg.getVideos().size() > 0) {

                        // Breaks even when this row is already playing, so a settled scroll leaves
                        // the current video running.
                        if (playingPosition != i) {
                            startVideo(i, msg);
                        }
                        break;
                    } else {
                        //gif
                        boolean bre = false;
                        // A GIF is any image whose url ends with ".gif", compared
                        // case-sensitively. This branch is also taken for a video row when
                        // auto-play is off.
                        if (msg != null && msg.getImglist() != null && msg.getImglist().size() > 0) {
                            for (int j = 0; j < msg.getImglist().size(); j++) {
                                String url = msg.getImglist().get(j).getUrl();
                                if (url != null && url.endsWith(".gif")) {
                                    bre = true;
                                    break;
                                }
                            }
                        }
                        if (bre) {
                            // Stops a running video, then selects the GIF row; the whole list is
                            // rebound only when the selection changes.
                            if (getPlayingPosition() != -1) {
                                AssistPlayer.getInstance().stop();
                                updatePlayingPosition(-1);
                            }
                            if (adapter.selectedPosition != i) {
                                adapter.selectedPosition = i;
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }

        }
    }

    /**
     * 开始播放
     *
     * @param position 播放位置
     */
    public void playVideoAt(int position) {
        // Plays only the feed's first video; feeds without videos are ignored.
        FeedListBean feed = getFeed(position);
        if (feed == null || feed.getVideos() == null || feed.getVideos().size() <= 0) {
            return;
        }

        DataSource dataSource = new DataSource(feed.getVideos().get(0).getVideourl());
        dataSource.setTitle("豆皮");
        PublishAdapter.PublishViewHolder publishViewHolder = findViewHolder(position);

        // If the row is not laid out, nothing plays, although startVideo has already set
        // playingPosition.
        if (publishViewHolder != null) {
            //隐藏
            publishViewHolder.playCounterLayout.setVisibility(View.GONE);
            publishViewHolder.playIcon.setVisibility(View.GONE);
            AssistPlayer.getInstance().play(publishViewHolder.layoutContainer, dataSource, "play_normal");
        }
    }


    /**
     * Sets the field without rebinding the previous row, unlike updatePlayingPosition.
     */
    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }
}
