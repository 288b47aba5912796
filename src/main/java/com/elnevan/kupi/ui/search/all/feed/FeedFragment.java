/*
 * Shows feed search results in a scrolling list that pages in more results and auto-plays the
 * visible video. A search keyword arrives as a bus event in handleEvent, and loadKeywordIfChanged
 * sends it to the presenter only while the fragment is visible and the keyword differs from the
 * last one searched. The presenter answers through showFeeds, showMoreFeeds or the error
 * callbacks. FeedPlayLogic tracks the playing row, and clearSelection stops it before data changes
 * or the fragment hides. Row taps edit the FeedListBean in place, redraw the row, then report to
 * the presenter, and selectedFeed lets later comment and praise events update the tapped feed.
 */
package com.elnevan.kupi.ui.search.all.feed;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.TopicDetailAdapter;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.eventbus.FeedCommentEvent;
import com.elnevan.kupi.eventbus.FeedPraiseEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseVideoActivity;
import com.elnevan.kupi.ui.base.BaseVideoFragment;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.DialogManager;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.NumberUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ShareHelper;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.video.FeedPlayLogic;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.elnevan.kupi.video.play.GifAssistPlayer;
import com.elnevan.kupi.widget.DialogView;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

public class FeedFragment extends BaseVideoFragment implements TopicDetailAdapter.CallBack, FeedSearchContract.ISearchView {

    /**
     * Not assigned within this class, so the attention branches of handleEvent return early while
     * it is null.
     */
    UserInfo userInfo;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Kept so the dialog's click listener can dismiss the dialog after handling a share or
     * download.
     */
    private DialogView shareDialog;
    /**
     * The last feed the user tapped or opened. It is the same object held in the adapter's list,
     * so when bus events edit its counts, notifyDataSetChanged shows the change without a reload.
     */
    private FeedListBean selectedFeed;
    private TopicDetailAdapter adapter;
    private FeedSearchContract.ISearchPresenter presenter;
    /**
     * Zero-based page number, sent to the presenter as a string. It is reset to 0 for a new
     * keyword or after login, raised before each load-more request and lowered again if that
     * request fails.
     */
    private int pageIndex;
    /**
     * Latest non-empty search text from the bus, or null after the search box is cleared.
     */
    private String keyword;
    /**
     * Keyword of the last first-page search, so the fragment does not search again for the same
     * text when it becomes visible again.
     */
    private String lastKeyword;
    /**
     * Mirrors setUserVisibleHint. A keyword that arrives while this is false is only stored, and
     * the search runs when the fragment is shown.
     */
    private boolean userVisible;
    private FeedPlayLogic playLogic;

    /**
     * Opens the share dialog for one feed and does nothing for a null bean. The third argument is
     * true only when the feed has at least one video. Each share target shares the feed, stops
     * playback, raises the share count and reaches the dismiss call after the switch. Download
     * works differently, as described below.
     */
    private void showFeedDialog(final FeedListBean bean) {
        if (bean != null) {
            shareDialog = DialogManager.showShareDialog(
                    getActivity(),
                    bean,
                    bean.getVideos() != null && bean.getVideos().size() > 0,
                    true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Ids not listed here skip every case and only dismiss the dialog.
                            switch (view.getId()) {
                                case R.id.rl_share_wechat:
                                    ShareHelper.share(getActivity(), SHARE_MEDIA.WEIXIN, bean, 0);
                                    clearSelection();
                                    incrementShareCount(bean);
                                    break;
                                case R.id.rl_share_friend_circle:
                                    ShareHelper.share(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, bean, 0);
                                    clearSelection();
                                    incrementShareCount(bean);
                                    break;
                                case R.id.rl_share_qq:
                                    ShareHelper.share(getActivity(), SHARE_MEDIA.QQ, bean, 0);
                                    clearSelection();
                                    incrementShareCount(bean);
                                    break;
                                case R.id.rl_share_qzone:
                                    ShareHelper.share(getActivity(), SHARE_MEDIA.QZONE, bean, 0);
                                    clearSelection();
                                    incrementShareCount(bean);
                                    break;
                                case R.id.rl_share_sina:
                                    ShareHelper.share(getActivity(), SHARE_MEDIA.SINA, bean, 0);
                                    clearSelection();
                                    incrementShareCount(bean);
                                    break;
                                case R.id.rl_download:
                                    // Download dismisses first and returns early, so the dismiss
                                    // after the switch is skipped. Only the first video is
                                    // downloaded, and only while the activity is alive. The cast
                                    // needs the host to be a BaseVideoActivity.
                                    shareDialog.dismiss();
                                    if (!ActivityUtils.isActivityDestroyed(getActivity())) {
                                        if (bean.getVideos() != null && bean.getVideos().size() > 0) {
                                            ((BaseVideoActivity) getActivity()).downloadVideo(bean.getVideos().get(0));
                                        }
                                    }
                                    return;
                            }
                            shareDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Raises the count only when it parses as a number, so "12" becomes "13" and a non-numeric
     * count is left alone. The whole list is redrawn because the bean's position is not known
     * here.
     */
    private void incrementShareCount(FeedListBean bean) {
        if (StringUtils.isNumber(bean.getSharecount())) {
            int itemNum = Integer.valueOf(bean.getSharecount()) + 1;
            bean.setSharecount(itemNum + "");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Both adapter and playLogic are built in initViews, so calls made before the view exists do
     * nothing. showFeeds calls this after its delay, and setUserVisibleHint calls it when the
     * fragment is shown.
     */
    @Override
    public void playVideo() {
        if (ActivityUtils.isActivityDestroyed(getActivity())) return;
        if (adapter != null && playLogic != null) {
            playLogic.autoPlayVisible();
        }
    }

    /**
     * Marks the row as playing in playLogic and flags the host activity with setKeepPlaying(true).
     * The cast needs a BaseVideoActivity host, and the call does nothing before initViews.
     */
    @Override
    public void playItemAt(int position) {
        if (playLogic != null) {
            playLogic.setPlayingPosition(position);
            ((BaseVideoActivity) getActivity()).setKeepPlaying(true);
        }
    }

    /**
     * Builds the list, the adapter and playLogic. It must run before setListeners and before any
     * method that dereferences adapter or playLogic. The empty view is inflated without a parent
     * so that it can be handed to the adapter later.
     */
    void initViews(View convertView) {

        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_view, null);
        recyclerView = convertView.findViewById(R.id.recyclerView);
        adapter = new TopicDetailAdapter(null, 1);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        /**
         * 添加分享、下载 点击事件监听
         */
        adapter.setCallBack(this);

        // 更新 item 时不闪
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Every touch on the list posts a close-keyboard event. Returning false leaves the touch
        // to the list, so scrolling and taps still work.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                BaseEvent closeEvent = EventFactory.createEvent();
                closeEvent.type = "TYPE_SEARCH_CLOSE_KEYBOARD";
                EventBusUtils.post(closeEvent);
                return false;
            }
        });

        // Bound to the same list and adapter, so the row positions it tracks match adapter
        // positions.
        playLogic = new FeedPlayLogic(getActivity(), recyclerView, adapter, "tag_search");
    }

    @Override
    public void setPresenter(FeedSearchContract.ISearchPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * isLike is unboxed, so it must not be null.
     */
    @Override
    public void onCommentPraise(String feedId, String commentId, Boolean isLike) {
        if (isLike) {
            presenter.likeComment(feedId, commentId);
        } else {
            presenter.cancelLikeComment(feedId, commentId);
        }
    }

    /**
     * Replaces the list with the first page. Playback is stopped first because the playing
     * position refers to the old rows. A page of fewer than 20 items closes load-more: 12 results
     * end paging at once, while exactly 20 leave it open for a request that may come back empty.
     * An empty or null result logs two analytics events and shows the empty view.
     */
    @Override
    public void showFeeds(List<FeedListBean> feedList) {
        if (ActivityUtils.isActivityDestroyed(getActivity())) {
            return;
        }
        clearSelection();
        if (feedList != null && feedList.size() > 0) {
            adapter.setNewData(feedList);
            if (feedList.size() < 20) {
                adapter.loadMoreEnd(true);
            }
        } else {
            UmEventUtils.onEvent(getActivity(), "search", "show", "empty");
            // 上传无数据埋点
            AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "search", "show",
                    String.valueOf(System.currentTimeMillis()), "empty", "clk", "");
            adapter.setNewData(null);
            adapter.setEmptyView(emptyView);
        }
        // Auto-play is posted to run 100 ms later on the main thread instead of running straight
        // after the new data is set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playVideo();
            }
        }, 100);
        // If the keyword was cleared while the request was in flight, the results just shown are
        // dropped and the empty view is emptied. This keeps a late response from filling a cleared
        // search.
        if (TextUtils.isEmpty(keyword)) {
            adapter.setNewData(null);
            if (adapter.getEmptyView() != null)
                ((FrameLayout) adapter.getEmptyView()).removeAllViews();
        }
    }

    /**
     * Stops the shared GIF player and sets the adapter's GIF position to -1, meaning no GIF row is
     * playing.
     */
    @Override
    public void stopPlay() {
        if (adapter != null) {
            GifAssistPlayer.getInstance().stop();
            adapter.gifPlayingPosition = -1;
        }
    }

    /**
     * Appends a later page and reopens load-more. A null or empty page ends paging instead.
     */
    @Override
    public void showMoreFeeds(List<FeedListBean> feedList) {
        if (feedList != null && feedList.size() > 0) {
            adapter.addData(feedList);
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd(true);
        }
    }

    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    /**
     * playLogic is dereferenced without a check, so this must only run after initViews.
     */
    @Override
    public void resumePlay() {
        playLogic.resumeCurrent();
    }

    /**
     * Nothing here keeps the created object. The presenter field is only set through setPresenter.
     */
    void initPresenter() {
        new FeedSearchPresenter(this);
    }

    void setListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Category-1 feeds with at least one video mark the row as playing before leaving
                // the page. Category 4 opens the category feed page, and every other category
                // opens the feed detail. selectedFeed is set first so that events from those pages
                // can update this bean.
                FeedListBean bean = (FeedListBean) FeedFragment.this.adapter.getData().get(position);
                selectedFeed = bean;
                if (bean != null) {
                    if (bean.getCategory() == 1 && bean.getVideos() != null && bean.getVideos().size() > 0) {
                        playLogic.setPlayingPosition(position);
                    }
                    ((BaseVideoActivity) getActivity()).setKeepPlaying(true);
                    if (bean.getCategory() == 4) {
                        PageJumpIn.jumpToCategoryFeed(getActivity(), bean);
                    } else {
                        PageJumpIn.jumpToFeedDetail(getActivity(), bean, "TYPE_FEED_ITEM");
                    }
                }
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows whose holder is not currently laid out are ignored, because every branch
                // below writes to holder views.
                final FeedListBean bean = (FeedListBean) FeedFragment.this.adapter.getData().get(position);
                selectedFeed = bean;
                final BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
                if (holder == null) {
                    return;
                }
                if (bean == null) {
                    return;
                }
                switch (view.getId()) { // 视频播放
                    // Stores the bean in Preferences under "feed_bean", marks the row as playing
                    // and starts it. getVideos().get(0) requires at least one video. A video with
                    // zero width or height gets a black container behind it.
                    case R.id.album_layout:
                        Preferences.putObject("feed_bean", bean);
                        playLogic.setPlayingPosition(position);

                        FeedListBean.VideoInfo videoInfo = bean.getVideos().get(0);
                        if (videoInfo.getWidth() == 0 || videoInfo.getHeight() == 0) {
                            holder.getView(R.id.layoutContainer).setBackgroundColor(Color.BLACK);
                        }
                        playLogic.playVideoAt(position);
                        // The play counter and play icon are hidden once playback starts, and the
                        // play is then reported to the presenter when one is set.
                        holder.getView(R.id.rl_play_counter).setVisibility(View.GONE);
                        holder.getView(R.id.imgPlay).setVisibility(View.GONE);
                        if (presenter != null) {
                            presenter.playVideo(bean.getId());
                        }
                        break;
                    // Stops any playing video and redraws its row before leaving the page. An
                    // anonymous feed (isAnonymous == 1) only shows a toast, and the playback is
                    // still stopped.
                    case R.id.iv_chains_user_icon: // 头像
                    case R.id.tv_chains_user_nickname: // 用户名
                        if (bean.getUserInfo() == null) return;
                        if (playLogic.getPlayingPosition() != -1) {
                            AssistPlayer.getInstance().stop();
                            FeedFragment.this.adapter.notifyItemChanged(playLogic.getPlayingPosition());
                            playLogic.setPlayingPosition(-1);
                        }
                        if (bean.getIsAnonymous() == 1) {
                            ToastUtils.showToast(StringUtils.getString(R.string.no_jump_personal_center_tip));
                            return;
                        }
                        PageJumpIn.jumpToPersonalCenter(getActivity(), bean.getUserInfo());
                        break;
                    // Same handling as the two ids above, for the avatar and nickname ids of the
                    // other row layout.
                    case R.id.iv_user_icon: // 头像
                    case R.id.tv_user_nickname: // 用户名
                        if (bean.getUserInfo() == null) return;
                        if (playLogic.getPlayingPosition() != -1) {
                            AssistPlayer.getInstance().stop();
                            FeedFragment.this.adapter.notifyItemChanged(playLogic.getPlayingPosition());
                            playLogic.setPlayingPosition(-1);
                        }
                        if (bean.getIsAnonymous() == 1) {
                            ToastUtils.showToast(StringUtils.getString(R.string.no_jump_personal_center_tip));
                            return;
                        }
                        PageJumpIn.jumpToPersonalCenter(getActivity(), bean.getUserInfo());
                        break;
                    // Toggles the like at once in the UI and the bean, then sends the request. A
                    // like plays a frame animation that is swapped back to the static pressed icon
                    // after 480 ms. For example, likecount "7" with isLiked 0 becomes "8" with
                    // isLiked 1, and pressing again returns it to "7". The likecount value must
                    // parse as an int.
                    case R.id.ll_chains_praise: // 点赞
                        final int isLiked = bean.getIsLiked();
                        if (isLiked == 0) { // 没点赞点赞
                            ((TextView)(holder.getView(R.id.tv_chains_praise_count))).setTextColor(getResources().getColor(R.color.color_F25168));
                            holder.getView(R.id.iv_chains_praise).setVisibility(View.INVISIBLE);
                            holder.getView(R.id.iv_AnimationView).setVisibility(View.VISIBLE);
                            ((ImageView) holder.getView(R.id.iv_chains_praise)).setImageResource(R.mipmap.b_praise_pressed_icon);
                            ((ImageView) holder.getView(R.id.iv_AnimationView)).setImageResource(R.drawable.praise_animation_list);
                            AnimationDrawable drawable = (AnimationDrawable) ((ImageView) holder.getView(R.id.iv_AnimationView)).getDrawable();
                            drawable.start();

                            ((ImageView) holder.getView(R.id.iv_AnimationView)).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    holder.getView(R.id.iv_AnimationView).setVisibility(View.INVISIBLE);
                                    holder.getView(R.id.iv_chains_praise).setVisibility(View.VISIBLE);
                                }
                            }, 480);
                        } else { // 点赞过 取消
                            ((TextView)(holder.getView(R.id.tv_chains_praise_count))).setTextColor(getResources().getColor(R.color.color_333333));
                            ((ImageView) holder.getView(R.id.iv_chains_praise)).setImageResource(R.mipmap.b_praise_normal_icon);
                        }
                        // isLiked was captured before the UI changes, so the flag, the count and
                        // the request all follow the state before the tap.
                        bean.setIsLiked(isLiked == 0 ? 1 : 0);
                        String noPraiseCount = String.valueOf(isLiked == 0 ? (Integer.parseInt(bean.getLikecount()) + 1) : (Integer.parseInt(bean.getLikecount()) - 1));
                        bean.setLikecount(noPraiseCount);
                        ((TextView)(holder.getView(R.id.tv_chains_praise_count))).setText(NumberUtils.formatCount(bean.getLikecount()));
                        if (isLiked == 0) {
                            presenter.chainLike(bean.getId());
                        } else {
                            presenter.cancelChainLike(bean.getId());
                        }
                        break;
                    case R.id.ll_comment: // 评论
                        if (bean.getCategory() == 1 && bean.getVideos() != null && bean.getVideos().size() > 0) {
                            if (AssistPlayer.getInstance().getState() != BaseInternalPlayer.STATE_IDLE) {
                                AssistPlayer.getInstance().getState();
                            }
                            playLogic.setPlayingPosition(position);
                        }
                        ((BaseVideoActivity) getActivity()).setKeepPlaying(true);
                        PageJumpIn.jumpToFeedDetail(getActivity(), bean, "TYPE_FEED_COMMENT");
                        break;
                    case R.id.ll_share: // 分享
                        showFeedDialog(bean);
                        break;
                    // Same like toggle for the other row layout. A like here also resets a
                    // dislike's icon, colour and flag, but leaves the dislike count text as it is.
                    case R.id.ll_praise: // 赞
                        final int wasLiked = bean.getIsLiked();
                        if (wasLiked == 0) { // 没点赞 点赞
                            ((TextView)holder.getView(R.id.tv_b_praise_count)).setTextColor(getResources().getColor(R.color.color_F25168));
                            ((ImageView)holder.getView(R.id.iv_b_praise_icon)).setVisibility(View.INVISIBLE);
                            holder.getView(R.id.iv_b_praise_icon_anim).setVisibility(View.VISIBLE);
                            ((ImageView)holder.getView(R.id.iv_b_praise_icon)).setImageResource(R.mipmap.b_praise_pressed_icon);
                            // The Lottie view is driven as a plain image here: the frame-animation
                            // drawable is set as its image and started directly.
                            LottieAnimationView praiseLottieView = holder.getView(R.id.iv_b_praise_icon_anim);
                            praiseLottieView.setImageResource(R.drawable.praise_animation_list);
                            ((AnimationDrawable) praiseLottieView.getDrawable()).start();
                            //如果原状态是踩过的需要对踩的状态进行处理
                            if (bean.getIsUnlike() == 1) {
                                holder.getView(R.id.iv_b_step_icon).setVisibility(View.VISIBLE);
                                holder.getView(R.id.iv_step_anim).setVisibility(View.INVISIBLE);
                                holder.setImageResource(R.id.iv_b_step_icon, R.mipmap.b_praise_normal_icon);
                                holder.setTextColor(R.id.tv_b_step_count, ContextCompat.getColor(getContext(), R.color.color_333333));
                                bean.setIsUnlike(0);
                            }
                        } else { // 点赞过 取消
                            holder.getView(R.id.iv_b_praise_icon_anim).setVisibility(View.INVISIBLE);
                            holder.getView(R.id.iv_b_praise_icon).setVisibility(View.VISIBLE);
                            ((TextView)holder.getView(R.id.tv_b_praise_count)).setTextColor(getResources().getColor(R.color.color_333333));
                            ((ImageView)holder.getView(R.id.iv_b_praise_icon)).setImageResource(R.mipmap.b_praise_normal_icon);
                        }
                        bean.setIsLiked(wasLiked == 0 ? 1 : 0);
                        String praiseCount = String.valueOf(wasLiked == 0 ? (Integer.parseInt(bean.getLikecount()) + 1) : (Integer.parseInt(bean.getLikecount()) - 1));
                        bean.setLikecount(praiseCount);
                        ((TextView)holder.getView(R.id.tv_b_praise_count)).setText(NumberUtils.formatCount(bean.getLikecount()));
                        if (wasLiked == 0) { // 没点赞点赞
                            presenter.praiseFeed(bean.getId(), Preferences.getUserId());
                        } else { // 点赞，取消点赞
                            // Cancelling passes GlobalParams.deviceId as the deviceId field of
                            // cancelFeedPraise.
                            presenter.cancelPraise(bean.getId(), Preferences.getUserId(), GlobalParams.deviceId);
                        }
                        break;
                    // Toggles the dislike only in the UI and the bean, and shows a toast. No
                    // request is sent here, and the dislike count text is not changed. Disliking a
                    // liked feed also drops its like count by one, for example "8" to "7", and
                    // resets the like icon.
                    case R.id.ll_step: // 踩
                        if (bean.getIsUnlike() == 0) { // 未踩-->踩
                            holder.getView(R.id.iv_b_step_icon).setVisibility(View.INVISIBLE);
                            holder.setImageResource(R.id.iv_b_step_icon, R.mipmap.b_praise_pressed_icon);
                            holder.setTextColor(R.id.tv_b_step_count, ContextCompat.getColor(getContext(), R.color.color_F25168));
                            holder.getView(R.id.iv_step_anim).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_step_anim, R.drawable.praise_animation_list);
                            ((AnimationDrawable) ((LottieAnimationView)holder.getView(R.id.iv_step_anim)).getDrawable()).start();
                            //如果原状态是赞过的需要对赞的状态进行处理
                            if (bean.getIsLiked() == 1) {
                                bean.setIsLiked(0);
                                String count = String.valueOf(Integer.parseInt(bean.getLikecount()) - 1);
                                bean.setLikecount(count);
                                holder.setText(R.id.tv_b_praise_count, NumberUtils.formatCount(bean.getLikecount()));
                                holder.getView(R.id.iv_b_praise_icon_anim).setVisibility(View.INVISIBLE);
                                holder.getView(R.id.iv_b_praise_icon).setVisibility(View.VISIBLE);
                                holder.setImageResource(R.id.iv_b_praise_icon, R.mipmap.b_praise_normal_icon);
                                holder.setTextColor(R.id.tv_b_praise_count, ContextCompat.getColor(getContext(), R.color.color_333333));
                            }
                            bean.setIsUnlike(1);
                            ToastUtils.showToast("踩");
                        } else { // 踩过-->取消
                            holder.getView(R.id.iv_b_step_icon).setVisibility(View.VISIBLE);
                            holder.getView(R.id.iv_step_anim).setVisibility(View.INVISIBLE);
                            holder.setImageResource(R.id.iv_b_step_icon, R.mipmap.b_praise_normal_icon);
                            holder.setTextColor(R.id.tv_b_step_count, ContextCompat.getColor(getContext(), R.color.color_333333));
                            bean.setIsUnlike(0);
                            ToastUtils.showToast("取消踩");
                        }
                        break;
                }
            }
        });

        // pageIndex is raised before the request, so after the first page (0) the next call asks
        // for "1". While the presenter is null, pageIndex is left unchanged.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (presenter != null) {
                    pageIndex++;
                    presenter.searchFeeds(keyword, pageIndex + "");
                }
            }
        }, recyclerView);
    }

    @Override
    public void showRefreshError() {
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    /**
     * A non-empty TYPE_SEARCH stores the keyword, which is searched now if visible or later
     * otherwise. An empty one clears both keywords, so typing the same text again searches afresh,
     * and empties the list. TYPE_LOGIN_SUCCESS reloads page 0 for the current keyword. The
     * attention events set userInfo's follow target when its id matches the event data.
     */
    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        // event.type is called directly in this first check, so a non-null event must carry a
        // non-null type.
        if (event != null && event.type.equals("TYPE_SEARCH")) {
            if (!TextUtils.isEmpty((String) event.data)) {
                keyword = (String) event.data;
                if (userVisible) { // 直接加载，不懒加载
                    loadKeywordIfChanged();
                }
            } else {
                keyword = null;
                lastKeyword = null;
                adapter.setNewData(null);
                if (adapter.getEmptyView() != null)
                ((FrameLayout) adapter.getEmptyView()).removeAllViews();
            }
        } else if (event != null && "TYPE_LOGIN_SUCCESS".equals(event.type)) {
            //需要清空数据，并重新加载第一页
            adapter.setNewData(null);
            pageIndex = 0;
            presenter.searchFeeds(keyword, pageIndex + "");
        } else if (event != null && "TYPE_ATTENTION_SUCCESS".equals(event.type)) {
            if (userInfo == null || userInfo.getId() == null || !userInfo.getId().equals(event.data))
                return;
            userInfo.setCurrentFollowTarget(1);
            adapter.notifyDataSetChanged();
        } else if (event != null && "TYPE_CANCEL_ATTENTION_SUCCESS".equals(event.type)) {
            if (userInfo == null || userInfo.getId() == null || !userInfo.getId().equals(event.data))
                return;
            userInfo.setCurrentFollowTarget(0);
            adapter.notifyDataSetChanged();
        } else if (event != null && "TYPE_FALLOW".equals(event.type)) {
            // 关注状态变更
            String feedId = null;
            // For this event, data carries a feed id and value carries "0" or "1". Other values
            // change nothing, and the event only applies to selectedFeed.
            if (event.data instanceof String) {
                feedId = (String) event.data;
            }
            if (selectedFeed == null || selectedFeed.getUserInfo() == null
                    || !selectedFeed.getId().equals(feedId)) {
                return;
            }
            if ("0".equals(event.value)) { // 未关注
                selectedFeed.getUserInfo().setCurrentFollowTarget(0);
            } else if ("1".equals(event.value)) { // 已关注
                selectedFeed.getUserInfo().setCurrentFollowTarget(1);
            }
        }
    }

    /**
     * Undoes the increment made by the load-more listener without going below 0. For example, a
     * failed request for page 3 leaves pageIndex at 2, so a retry asks for 3 again.
     */
    @Override
    public void showLoadMoreError() {
        if (pageIndex > 0) {
            pageIndex--;
        }
        adapter.loadMoreFail();
    }

    @Override
    public void hideLoading() {
    }

    /**
     * Skips a non-empty keyword that matches the last search, so showing the fragment again after
     * searching "cat" does not refetch. A new keyword such as "dog" resets pageIndex to 0 and
     * fetches page "0". An empty keyword does nothing. presenter must be set.
     */
    void loadKeywordIfChanged() {
        if (!TextUtils.isEmpty(lastKeyword) && lastKeyword.equals(keyword)) {
            return;
        }
        if (!TextUtils.isEmpty(keyword)) {
            lastKeyword = keyword;
            pageIndex = 0;
            presenter.searchFeeds(keyword, pageIndex + "");
        }
    }

    /**
     * Opens the detail page for the row currently playing and makes it selectedFeed, so events
     * from that page update this bean. It does nothing when no row is playing.
     */
    public void openSelectedFeed() {
        if (adapter != null && playLogic.getPlayingPosition() != -1) {
            adapter.notifyItemChanged(playLogic.getPlayingPosition());
            selectedFeed = adapter.getItem(playLogic.getPlayingPosition());
            PageJumpIn.jumpToFeedDetail(getActivity(), adapter.getItem(playLogic.getPlayingPosition()), "TYPE_FEED_ITEM");
        }
    }

    /**
     * Stops the main video player, redraws its row and resets the playing position to -1 when a
     * row is playing. stopPlay then clears GIF playback in every case.
     */
    public void clearSelection() {
        if (adapter != null && playLogic.getPlayingPosition() != -1) {
            AssistPlayer.getInstance().stop();
            adapter.notifyItemChanged(playLogic.getPlayingPosition());
            playLogic.setPlayingPosition(-1);
        }
        stopPlay();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // initViews must come first, because setListeners attaches to the adapter and list that it
        // creates.
        View convertView = inflater.inflate(R.layout.fragment_search, container, false);
        initViews(convertView);
        initPresenter();
        setListeners();
        return convertView;
    }

    /**
     * Delivered on the main thread. When a comment is posted on selectedFeed, its comment count
     * rises by one if numeric, for example "4" to "5", and the list is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDynamicEvent(FeedCommentEvent feedCommentEvent) {
        if (feedCommentEvent == null) {
            return;
        }
        if (selectedFeed != null && selectedFeed.getId().equals(feedCommentEvent.getFeedId()) && StringUtils.isNumber(selectedFeed.getCommentcount())) {
            int comments = Integer.valueOf(selectedFeed.getCommentcount()) + 1;
            selectedFeed.setCommentcount("" + comments);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Applies a like or unlike made on another page to selectedFeed. A like sets isLiked, adds one
     * to a numeric like count and, if the feed was disliked, clears that and lowers a numeric
     * dislike count by one. An unlike clears isLiked and lowers the like count by one.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPraiseEvent(FeedPraiseEvent feedPraiseEvent) {
        if (feedPraiseEvent == null) {
            return;
        }
        if (selectedFeed != null && selectedFeed.getId().equals(feedPraiseEvent.getFeedId())) {
            if (feedPraiseEvent.isPraised()) { // 点赞
                selectedFeed.setIsLiked(1);
                if (StringUtils.isNumber(selectedFeed.getLikecount())) {
                    long praises = Long.valueOf(selectedFeed.getLikecount()) + 1;
                    selectedFeed.setLikecount("" + praises);
                }
                // 如果是踩过的
                if (selectedFeed.getIsUnlike() == 1) {
                    selectedFeed.setIsUnlike(0);
                    if (StringUtils.isNumber(selectedFeed.getUnlikecount())) {
                        long unlikeCount = Long.valueOf(selectedFeed.getUnlikecount()) - 1;
                        selectedFeed.setUnlikecount("" + unlikeCount);
                    }
                }
            } else { // 取消喜欢
                selectedFeed.setIsLiked(0);
                if (StringUtils.isNumber(selectedFeed.getLikecount())) {
                    int praises = Integer.valueOf(selectedFeed.getLikecount()) - 1;
                    selectedFeed.setLikecount("" + praises);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Hiding the fragment stops playback. Showing it runs any search that was held back and
     * auto-plays. Before onCreateView the adapter is null, so the stop and play calls do nothing,
     * and a null keyword skips searching.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) { // 不可见, 释放资源
            userVisible = false;
            clearSelection();
        } else {
            userVisible = true;
            loadKeywordIfChanged();
            playVideo();
        }
    }

}
