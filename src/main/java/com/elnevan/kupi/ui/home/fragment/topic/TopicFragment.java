/*
 * Shows a pull-to-refresh, paged topic list whose adapter can carry two headers: a banner carousel
 * and a nested list of followed topics. onCreateView builds the views, creates a TopicPresenter
 * and requests page 0. When adEnabled is set, it loads one native ad before calling
 * presenter.loadTopics, so showBanners can splice the ad in as the second slide. Follow and
 * unfollow taps update both adapters locally and then call the presenter. pageIndex is shared by
 * load-more, refresh, reloadData and the network-error rollback, so every path that requests a
 * page must keep it in step.
 */
package com.elnevan.kupi.ui.home.fragment.topic;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AQuery2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.TopicAdapter;
import com.elnevan.kupi.bean.BannerBean;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.config.TTAdManagerHolder;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseFragment;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.GlideRoundTransform;
import com.elnevan.kupi.utils.NetworkUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ProgressBarUtils;
import com.elnevan.kupi.utils.StatusBarUtil;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;
import java.util.List;

public class TopicFragment extends BaseFragment implements TopicContract.ITopicView {

    /**
     * Spacer whose height is set to the status bar height on Lollipop and later, so content starts
     * below the bar.
     */
    private View statusBarView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView topicRecycler;
    private RecyclerView collectionRecycler;
    private TopicAdapter topicAdapter;
    private TopicAdapter collectionAdapter;
    private View emptyView;
    private ProgressBar loadingProgress;
    private View loadingLayout;
    private View bannerHeaderView;
    private View collectionHeaderView;
    private TopicContract.ITopicPresenter presenter;
    /**
     * Zero-based page number, sent as a string. Load-more raises it before requesting, refresh and
     * reloadData reset it to 0, and showNetworkError lowers it again.
     */
    private int pageIndex;
    private AQuery2 aQuery;
    /**
     * Ads from the last non-empty ad load; showBanners uses only the first one.
     */
    private List<TTNativeAd> nativeAds = new ArrayList<>();
    private XBanner banner;
    /**
     * The list the carousel shows, possibly with a native ad inserted at index 1; the banner click
     * handler indexes it by slide position.
     */
    private List<BannerBean.AdsBean> adsList;
    /**
     * Button of the most recently bound native ad slide; loadNativeAds clears it after each ad
     * load.
     */
    private Button creativeButton;
    private TTAdNative adNative;
    /**
     * Ad slot id read when the field is initialised; loadNativeAds reads it again if it is empty.
     */
    private String adCodeId = StringUtils.getString(R.string.tt_ad_banner_codeid);
    /**
     * Gates ad SDK setup and ad loading. While it is false, adNative and aQuery stay null and
     * every load calls presenter.loadTopics directly.
     */
    private boolean adEnabled = false;

    private void initViews(View view) {
        statusBarView = view.findViewById(R.id.status_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
            // The existing LayoutParams object is changed in place, which takes effect when the
            // view is first laid out.
            params.height = StatusBarUtil.getStatusBarHeight((Context) getActivity());
        }

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        // Inflated without a parent and kept; showTopics installs it as the empty view when a load
        // returns no topics.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null);
        topicRecycler = (RecyclerView) view.findViewById(R.id.topic_recycler);
        topicRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        topicAdapter = new TopicAdapter();
        // Change animations are turned off on the next line, so the single-row refreshes done on
        // follow and unfollow redraw without a crossfade.
        topicRecycler.setAdapter(topicAdapter);
        ((DefaultItemAnimator)topicRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        // Inflated once and reused, so showBanners can add or remove this same view as a header of
        // topicAdapter.
        bannerHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_banner, null);
        banner = (XBanner) bannerHeaderView.findViewById(R.id.banner);
        initBannerListeners();

        // Header holding a second recycler of followed topics; its adapter shares TopicInfo
        // objects with topicAdapter after a follow tap.
        collectionHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_topic_collection_list, null);
        collectionRecycler = (RecyclerView) collectionHeaderView.findViewById(R.id.topic_collection_recycler);
        collectionRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        collectionAdapter = new TopicAdapter();
        collectionRecycler.setAdapter(collectionAdapter);

        loadingProgress = (ProgressBar) view.findViewById(R.id.id_loading);
        loadingLayout = view.findViewById(R.id.layout_loading);
        ProgressBarUtils.setProgressColor(getActivity(), R.color.color_FFDD00, loadingProgress);

        // The ad SDK objects are created only here, so bindNativeAd and loadNativeAds depend on
        // adEnabled having been true at this point.
        if (adEnabled) {
            adNative = TTAdManagerHolder.get().createAdNative(getActivity());
            aQuery = new AQuery2(getActivity());
            TTAdManagerHolder.get().requestPermissionIfNecessary(getActivity());
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showBanners(BannerBean bannerBean) {
        // The banner header is kept only when count is positive and the ads list is non-empty;
        // anything else removes it.
        if (bannerBean != null && bannerBean.getCount() > 0 && bannerBean.getAds() != null && bannerBean.getAds().size() > 0) {
            // showBanners can run on every load, so the header is added only if it is not already
            // among the header children.
            if (topicAdapter.getHeaderLayout() == null || topicAdapter.getHeaderLayout().indexOfChild(bannerHeaderView) == -1) {
                // Index 0 keeps the banner above the collection header, which is always appended
                // at the end.
                topicAdapter.addHeaderView(bannerHeaderView, 0);
            }
            adsList = bannerBean.getAds();

            if (nativeAds != null && nativeAds.size() > 0) {
                BannerBean.AdsBean nativeAd = new BannerBean.AdsBean();
                nativeAd.setTtNativeAd(nativeAds.get(0));
                // Index 1 is valid because the check above guarantees at least one entry. For
                // example, ads [A, B] become [A, ad, B].
                adsList.add(1, nativeAd);
            }
            showBanner(adsList);
        } else {
            topicAdapter.removeHeaderView(bannerHeaderView);
        }
    }

    /**
     * Fills a banner slide with the ad's title, description and first valid image, then hands the
     * views to the SDK to handle clicks.
     */
    private void bindNativeAd(View view, TTNativeAd nativeAd) {

        TextView tvAdTitle = (TextView) view.findViewById(R.id.tv_native_ad_title);
        tvAdTitle.setText(nativeAd.getTitle());

        TextView tvAdDesc = (TextView) view.findViewById(R.id.tv_native_ad_desc);
        tvAdDesc.setText(nativeAd.getDescription());

        ImageView imgDislike = (ImageView) view.findViewById(R.id.img_native_dislike);

        if (nativeAd.getImageList() != null && !nativeAd.getImageList().isEmpty()) {
            TTImage image = nativeAd.getImageList().get(0);
            if (image != null && image.isValid()) {
                // aQuery exists only when adEnabled was set in initViews, and this method is
                // reached only for slides that carry a TTNativeAd.
                AQuery aq_image = (AQuery) aQuery.id(view.findViewById(R.id.iv_native_image));
                aq_image.image(image.getImageUrl());
            }
        }

        creativeButton = (Button) view.findViewById(R.id.btn_native_creative);

        //可以被点击的view, 也可以把convertView放进去意味item可被点击
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(view);

        //触发创意广告的view（点击下载或拨打电话）
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(creativeButton);

        // The whole slide is the click target, the creative button triggers the ad's action, and
        // imgDislike is passed as the dislike view; all three callbacks are left empty.
        nativeAd.registerViewForInteraction((ViewGroup) view, clickViewList,
                creativeViewList, imgDislike, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd nativeAd) {

                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd nativeAd) {

                    }

                    @Override
                    public void onAdShow(TTNativeAd nativeAd) {

                    }
                });
    }

    private void showBanner(List<BannerBean.AdsBean> bannerList) {
        // Autoplay is enabled only when there is more than one slide.
        banner.setAutoPlayAble(bannerList.size() > 1);
        banner.setIsClipChildrenMode(true);
        // Each slide is inflated from item_advertisement and filled by the loadBanner callback set
        // in initBannerListeners.
        banner.setBannerData(R.layout.item_advertisement, bannerList);
    }

    private void loadInitialData() {
        // presenter is set only through setPresenter, so loading starts here only if the
        // TopicPresenter constructor hands itself back that way.
        new TopicPresenter(this);
        if (presenter != null) {
            pageIndex = 0;
            // The initial load passes true, while a pull-to-refresh passes false for the same
            // page.
            presenter.loadTopicPage(pageIndex + "", true);

            if (adEnabled) {
                loadNativeAds();
            } else {
                presenter.loadTopics();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run first, because the loads and listeners use the adapters and views it
        // creates.
        View parentView = inflater.inflate(R.layout.fragment_topic, container, false);
        initViews(parentView);
        loadInitialData();
        initListeners();
        return parentView;
    }

    private void initBannerListeners() {
        banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object item, View view, int position) {
                // The position is checked against adsList, since the carousel data and adsList are
                // the same list only after showBanners has run.
                if (adsList != null && adsList.size() > 0 && position < adsList.size()) {
                    BannerBean.AdsBean adsBean = adsList.get(position);
                    // Type 1 with a non-empty H5 URL opens a web view, and type 2 opens a feed
                    // detail page; any other entry does nothing on click.
                    if (adsBean != null && adsBean.getType() == 1 && !TextUtils.isEmpty(adsBean.getH5Url())) {
                        PageJumpIn.jumpToWebView(getActivity(), adsList.get(position).getH5Url(), "");
                    } else if (adsBean != null && adsBean.getType() == 2) {
                        PageJumpIn.jumpToFeedDetail(getActivity(), adsBean.getFeedId());
                    }
                }
            }
        });

        banner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object item, View view, int position) {
                // Every slide shares one layout and toggles between the plain image and the
                // native-ad container, so both branches must set both visibilities.
                BannerBean.AdsBean adsBean = (BannerBean.AdsBean) item;
                if (adsBean.getTtNativeAd() == null) {
                    View bannerContainer = view.findViewById(R.id.banner_container);
                    bannerContainer.setVisibility(View.GONE);
                    ImageView advertisementImage = (ImageView) view.findViewById(R.id.iv_advertisement);
                    advertisementImage.setVisibility(View.VISIBLE);
                    // Glide is started only while the activity is alive; the default icon is used
                    // as both placeholder and error image.
                    if (!ActivityUtils.isActivityDestroyed(getActivity())) {
                        Glide.with(getActivity())
                                .setDefaultRequestOptions(
                                        new RequestOptions().error(R.mipmap.default_icon)
                                        .placeholder(R.mipmap.default_icon)
                                        .transform(new GlideRoundTransform(6)))
                                .load(adsBean.getBannerurl())
                                .into(advertisementImage);
                    }
                } else {
                    View advertisementImage = view.findViewById(R.id.iv_advertisement);
                    advertisementImage.setVisibility(View.GONE);
                    View bannerContainer = view.findViewById(R.id.banner_container);
                    bannerContainer.setVisibility(View.VISIBLE);

                    bindNativeAd(view, adsBean.getTtNativeAd());
                }
            }
        });
    }

    private void initListeners() {
        topicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                UmEventUtils.onEvent(getActivity(), "topic_detail", "enter", "topic_list");
                // position indexes getData() directly, while the notify calls below add
                // getHeaderLayoutCount() to convert it to an adapter position.
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), topicAdapter.getData().get(position).getId(), "topic_detail", "enter", String.valueOf(System.currentTimeMillis()), "topic_list", "clk", "");
                PageJumpIn.jumpToTopicDetail(getActivity(), topicAdapter.getData().get(position));
            }
        });

        topicAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_topic_follow_button) {
                    // The offline toast and early return happen only while the activity is alive
                    // and the network is unavailable.
                    if (!ActivityUtils.isActivityDestroyed(getActivity()) && !NetworkUtils.isNetworkAvailable(getActivity())) {
                        ToastUtils.showToast(StringUtils.getString(R.string.network_check));
                        return;
                    }
                    // Following requires login; otherwise the user is sent to the login page and
                    // nothing changes.
                    if (!Preferences.isLogin()) {
                        PageJumpIn.jumpToLogin(getActivity());
                        return;
                    }
                    if (!topicAdapter.getData().get(position).isCollected()) {
                        // 当前状态为未收藏，点击收藏
                        UmEventUtils.onEvent(getActivity(), "topic_follow", "action", "list_follow");
                        AppTrackUpload.uploadEvent("", Preferences.getUserId(), topicAdapter.getData().get(position).getId(), "topic_follow", "action", String.valueOf(System.currentTimeMillis()), "list_follow", "clk", "");
                        // The follow request is sent through presenter.loadTopicDetail, and the
                        // row is updated at once without waiting for the response.
                        presenter.loadTopicDetail(topicAdapter.getData().get(position).getId());
                        TopicBean.TopicInfo collectedTopicInfo = topicAdapter.getData().get(position);
                        collectedTopicInfo.setCollected(true);
                        // focusCount is kept as a numeric string, so "12" becomes "13".
                        collectedTopicInfo.setFocusCount(Integer.toString(Integer.parseInt(collectedTopicInfo.getFocusCount()) + 1));
                        topicAdapter.notifyItemRangeChanged(position + topicAdapter.getHeaderLayoutCount(), 1);
                        // The same TopicInfo object is inserted at the top of the followed list,
                        // so later changes to it show in both adapters.
                        collectionAdapter.addData(0, collectedTopicInfo);
                        collectionAdapter.notifyDataSetChanged();

                    } else {
                        // 当前状态为收藏，点击取消收藏
                        UmEventUtils.onEvent(getActivity(), "topic_follow", "action", "list_unfollow");
                        AppTrackUpload.uploadEvent("", Preferences.getUserId(), topicAdapter.getData().get(position).getId(), "topic_follow", "action", String.valueOf(System.currentTimeMillis()), "list_unfollow", "clk", "");
                        presenter.unfollowTopic(topicAdapter.getData().get(position).getId());
                        TopicBean.TopicInfo cancelCollectedTopicInfo = topicAdapter.getData().get(position);
                        cancelCollectedTopicInfo.setCollected(false);
                        // Reverses the follow increment, so "13" becomes "12".
                        cancelCollectedTopicInfo.setFocusCount(Integer.toString(Integer.parseInt(cancelCollectedTopicInfo.getFocusCount()) - 1));
                        topicAdapter.notifyItemRangeChanged(position + topicAdapter.getHeaderLayoutCount(), 1);
                        // Removes the followed-list entry whose id matches the tapped topic.
                        for (int i = 0; i < collectionAdapter.getData().size(); i ++) {
                            if (topicAdapter.getData().get(position).getId().equals(collectionAdapter.getData().get(i).getId())) {
                                collectionAdapter.remove(i);
                                collectionAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // The followed-topics header is shown only while its list is non-empty; this
                    // check runs after both branches.
                    if (collectionAdapter.getData().size() == 0) {
                        topicAdapter.removeHeaderView(collectionHeaderView);
                    } else {
                        if (topicAdapter.getHeaderLayout() == null || topicAdapter.getHeaderLayout().indexOfChild(collectionHeaderView) == -1) {
                            topicAdapter.addHeaderView(collectionHeaderView);
                        }
                    }
                }
            }
        });

        collectionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                UmEventUtils.onEvent(getActivity(), "topic_detail", "enter", "topic_list");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), collectionAdapter.getData().get(position).getId(), "topic_detail", "enter", String.valueOf(System.currentTimeMillis()), "topic_list", "clk", "");
                PageJumpIn.jumpToTopicDetail(getActivity(), collectionAdapter.getData().get(position));
            }
        });

        collectionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_topic_follow_button) {
                    if (!ActivityUtils.isActivityDestroyed(getActivity()) && !NetworkUtils.isNetworkAvailable(getActivity())) {
                        ToastUtils.showToast(StringUtils.getString(R.string.network_check));
                        return;
                    }
                    // This path checks for a user object rather than Preferences.isLogin before
                    // unfollowing.
                    if (Preferences.getUserInfo() != null) {
                        UmEventUtils.onEvent(getActivity(), "topic_follow", "action", "list_unfollow");
                        AppTrackUpload.uploadEvent("", Preferences.getUserId(), collectionAdapter.getData().get(position).getId(), "topic_follow", "action", String.valueOf(System.currentTimeMillis()), "list_unfollow", "clk", "");
                        presenter.unfollowTopic(collectionAdapter.getData().get(position).getId());
                        // Finds the same topic in the main list by id, clears its followed flag
                        // and lowers its count.
                        for (int i = 0; i < topicAdapter.getData().size(); i ++) {
                            if (collectionAdapter.getData().get(position).getId().equals(topicAdapter.getData().get(i).getId())) {
                                TopicBean.TopicInfo cancelCollectedTopicInfo = topicAdapter.getData().get(i);
                                cancelCollectedTopicInfo.setCollected(false);
                                cancelCollectedTopicInfo.setFocusCount(Integer.toString(Integer.parseInt(cancelCollectedTopicInfo.getFocusCount()) - 1));
                                topicAdapter.notifyItemRangeChanged(i + topicAdapter.getHeaderLayoutCount(), 1);
                            }
                        }
                        // The entry is removed only after the loop, because the loop reads
                        // collectionAdapter.getData().get(position) and removing first would shift
                        // that index.
                        collectionAdapter.remove(position);
                        collectionAdapter.notifyDataSetChanged();

                        if (collectionAdapter.getData().size() == 0) {
                            topicAdapter.removeHeaderView(collectionHeaderView);
                        } else {
                            if (topicAdapter.getHeaderLayout() == null || topicAdapter.getHeaderLayout().indexOfChild(collectionHeaderView) == -1) {
                                topicAdapter.addHeaderView(collectionHeaderView);
                            }
                        }
                    } else {
                        PageJumpIn.jumpToLogin(getActivity());
                    }
                }
            }
        });

        topicAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (presenter != null) {
                    // The page is advanced before the request, and showNetworkError undoes this if
                    // the request fails.
                    pageIndex++;
                    presenter.loadTopicPage(pageIndex + "", false);
                }
            }
        }, topicRecycler);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (presenter != null) {
                    pageIndex = 0;
                    // Unlike the initial load and reloadData, a refresh passes false; it then
                    // reloads the ad or the topics as loadInitialData does.
                    presenter.loadTopicPage(pageIndex + "", false);

                    if (adEnabled) {
                        loadNativeAds();
                    } else {
                        presenter.loadTopics();
                    }
                }
            }
        });
    }

    @Override
    public boolean isRegisterEventBus() {
        // Returning true opts this fragment in to the event bus, and handleEvent reacts to what it
        // receives.
        return true;
    }

    @Override
    public void showTopics(TopicBean topicBean) {
        // Stops the refresh spinner and turns off over-scroll; over-scroll is turned back on only
        // when paging ends.
        refreshLayout.finishRefresh();
        refreshLayout.setEnableOverScrollDrag(false);
        if (topicBean != null) {
            // The followed-topics header and its list are replaced together, so an empty or
            // missing collection removes the header.
            if (topicBean.getCollection() != null && topicBean.getCollection().size() > 0) {
                if (topicAdapter.getHeaderLayout() == null || topicAdapter.getHeaderLayout().indexOfChild(collectionHeaderView) == -1) {
                    topicAdapter.addHeaderView(collectionHeaderView);
                }
                collectionAdapter.setNewData(topicBean.getCollection());
            } else {
                collectionAdapter.setNewData(null);
                topicAdapter.removeHeaderView(collectionHeaderView);
            }
            if (topicBean.getTopics() != null && topicBean.getTopics().size() > 0) {
                topicAdapter.setNewData(topicBean.getTopics());
                // A page with fewer than 20 topics is treated as the last one. For example, 15
                // topics end paging at once and hide the load-more footer.
                if (topicBean.getTopics().size() < 20) {
                    refreshLayout.setEnableOverScrollDrag(true);
                    topicAdapter.loadMoreEnd(true);
                }
            } else {
                // With no topics, the empty view is shown beneath the headers, which stay visible
                // because of setHeaderAndEmpty(true).
                topicAdapter.setNewData(null);
                topicAdapter.setHeaderAndEmpty(true);
                topicAdapter.setEmptyView(emptyView);
            }
        }
    }

    @Override
    public void showTopicDetail(TopicBean topicBean) {
        // Appends a further page and completes the load-more footer; a null or empty result ends
        // paging, as does a short page.
        if (topicBean != null && topicBean.getTopics() != null && topicBean.getTopics().size() > 0) {
            topicAdapter.addData(topicBean.getTopics());
            topicAdapter.loadMoreComplete();
            if (topicBean.getTopics().size() < 20) {
                refreshLayout.setEnableOverScrollDrag(true);
                topicAdapter.loadMoreEnd(true);
            }
        } else {
            refreshLayout.setEnableOverScrollDrag(true);
            topicAdapter.loadMoreEnd(true);
        }
    }

    @Override
    public void showEmpty() {
        // Hides the loading layout, which finishRefresh makes visible again.
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        // Only stops the refresh spinner and shows a toast; the lists keep their current data.
        refreshLayout.finishRefresh();
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void showNetworkError() {
        // The failed page is requested again on retry.
        if (pageIndex > 0) {
            // For example, if load-more raised pageIndex from 2 to 3 and the request failed, it
            // returns to 2, so the next load-more asks for page 3 again. At 0 it stays 0.
            pageIndex--;
        }
        // Switches the footer into its failed state, from which load-more can be triggered again.
        topicAdapter.loadMoreFail();
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void setPresenter(TopicContract.ITopicPresenter presenter) {
        // This is the only place presenter is assigned; the load and click paths read it.
        this.presenter = presenter;
    }

    @Override
    public void handleEvent(BaseEvent event) {
        // Comparing the constant against event.type avoids a null dereference when type is null.
        // All three event types reload from page 0.
        if ("TYPE_TOPIC_DETAIL_FINISH".equals(event.type)) {
            reloadData();
        } else if ("TYPE_LOGIN_SUCCESS".equals(event.type)) {
            reloadData();
        } else if ("TYPE_LOGOUT_SUCCESS".equals(event.type)) {
            reloadData();
        }
    }

    private void reloadData() {
        // Resets paging and refetches the first page only; it does not reload ads or call
        // loadTopics.
        pageIndex = 0;
        presenter.loadTopicPage(pageIndex + "", true);
    }

    @Override
    public void finishRefresh() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void loadNativeAds() {
        // Re-reads the slot id when it is empty, before the request is built.
        if (TextUtils.isEmpty(adCodeId)) {
            adCodeId = StringUtils.getString(R.string.tt_ad_banner_codeid);
        }

        // Requests a single native ad with a 600 by 257 accepted image size and deep links
        // allowed.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adCodeId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 257)
                .setNativeAdType(1) //请求原生广告时candidate:1
                .setAdCount(1)
                .build();

        adNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed ad request still loads the topics, just without an ad.
                presenter.loadTopics();
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                // Earlier ads are replaced only when new ones arrive, so an empty result keeps the
                // previous ad for showBanners.
                if (ads != null && ads.size() > 0) {
                    if (nativeAds != null && nativeAds.size() > 0) {
                        nativeAds.clear();
                    }
                    if (nativeAds == null) {
                        nativeAds = new ArrayList<>();
                    }
                    nativeAds.addAll(ads);
                }
                // Drops the reference to the previously bound button; bindNativeAd sets it again
                // when a slide is bound.
                if (creativeButton != null) {
                    creativeButton = null;
                }
                // Topics are requested only after the ad request ends, so nativeAds already holds
                // any fresh ad by then.
                presenter.loadTopics();
            }
        });
    }
}
