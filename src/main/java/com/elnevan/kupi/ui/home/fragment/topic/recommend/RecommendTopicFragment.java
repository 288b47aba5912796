/*
 * Shows topic categories in a refreshable list, with an ad banner as an optional header, loading
 * both directly from the API service. On lazy load and on pull-to-refresh it fires two independent
 * requests. The ad response adds, updates or removes the banner header; the category response
 * replaces the adapter data. The banner's items are kept in adList so a tap can be mapped back to
 * its ad and routed to a web page or a feed by the ad's type. Ad failures are silent, while
 * category failures end the refresh and show a toast.
 */
package com.elnevan.kupi.ui.home.fragment.topic.recommend;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.SortTopicAdapter;
import com.elnevan.kupi.bean.BannerBean;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.SortTopicBean;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseLazyFragment;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.GlideRoundTransform;
import com.elnevan.kupi.utils.ProgressBarUtils;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.stx.xhb.xbanner.XBanner;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecommendTopicFragment extends BaseLazyFragment
{


    //数据
    private SortTopicAdapter adapter;
    /**
     * The last non-empty ad list shown, read by the banner click listener to resolve the tapped
     * position. It stays null until a response with at least one ad arrives.
     */
    private List<BannerBean.AdsBean> adList;
    //控件
    private RecyclerView recyclerView;
    /**
     * Inflated once and reused as the adapter header. The add and remove checks find it by
     * identity in the header layout.
     */
    private View bannerView;
    private XBanner banner;
    private SmartRefreshLayout       refreshLayout;
    private ProgressBar       loadingBar;
    private View          loadingLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_recommend_topic, container, false);
        initViews(view);
        initListeners();
        return view;
    }


    private void initViews(View view)
    {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_topic_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new SortTopicAdapter();
        recyclerView.setAdapter(adapter);

        // Inflated with no parent; it enters the list only when showAdvertisement makes it a
        // header.
        bannerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_banner, null);
        banner = (XBanner) bannerView.findViewById(R.id.banner);
        loadingBar = view.findViewById(R.id.id_loading);
        loadingLayout = view.findViewById(R.id.layout_loading);

        ProgressBarUtils.setProgressColor(getActivity(),R.color.color_FFDD00,loadingBar);
        initBanner();
    }

    /**
     * 显示分类话题
     */
    private void showTopics(SortTopicBean bean)
    {
        refreshLayout.finishRefresh();
        // A null bean keeps the current rows. Otherwise the list is replaced by whatever getTopics
        // returns.
        if(bean != null)
        {
            adapter.setNewData(bean.getTopics());
        }

    }
    private void setBannerAds(List<BannerBean.AdsBean> ads)
    {
        // Auto-play runs only with two or more ads. Example: one ad gives 1 > 1, which is false,
        // so the single slide stays still.
        banner.setAutoPlayAble(ads.size() > 1);
        banner.setBannerData(R.layout.item_advertisement,ads);
    }

    /**
     * 请求分类话题信息
     */
    private void loadData(final boolean isRefresh)
    {
        if(!isRefresh)
        {
            showLoading();
        }
        ServiceGenerator.getApiService().getTopicData().enqueue(new Callback<Bean<SortTopicBean>>()
        {
            @Override
            public void onResponse(Call<Bean<SortTopicBean>> call, Response<Bean<SortTopicBean>> response)
            {
                if(!isRefresh){hideLoading();}
                // The body is checked for null before the status. Any of the three conditions is
                // handled as a network error.
                if(response.body() == null || !response.isSuccessful()||response.body().getCode()!=1)
                {
                    showNetworkError();
                    return ;
                }
                showTopics(response.body().getData());
            }

            @Override
            public void onFailure(Call<Bean<SortTopicBean>> call, Throwable t)
            {
                if(!isRefresh){hideLoading();}
                showNetworkError();
            }
        });
    }

    private void initListeners()
    {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener()
        {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position)
            {
                switch (view.getId())
                {
                    case R.id.tv_see_more:
                        // The tapped category's topictype is passed to the sort-topic screen.
                        String topictype = RecommendTopicFragment.this.adapter.getData().get(position).getTopictype();
                        PageJumpIn.jumpToSortTopic(getActivity(), topictype);
                        break;
                    
                    default:
                        break;
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout)
            {
                // Ads and topics are requested independently and either may arrive first.
                // finishRefresh is called from showTopics and showNetworkError.
                loadAdvertisement();
                loadData(true);
            }
        });
    }

    private void initBanner()
    {
        banner.setOnItemClickListener(new XBanner.OnItemClickListener()
        {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position)
            {
                // Ignores taps before any ads were stored, and positions beyond the stored list.
                // Example: with two ads stored, position 2 returns without navigating.
                if (adList == null||adList.size() <= 0||position>=adList.size()){return;}
                BannerBean.AdsBean bannerBean = adList.get(position);
                // Type 1 with a non-empty H5 URL opens a web view, and type 2 opens a feed. Any
                // other type, or type 1 without a URL, does nothing.
                if(bannerBean !=null && bannerBean.getType()==1 && !TextUtils.isEmpty(bannerBean.getH5Url())){
                    PageJumpIn.jumpToWebView(getActivity(), adList.get(position).getH5Url(), "");
                } else {
                    if (bannerBean != null && bannerBean.getType()==2) {
                        PageJumpIn.jumpToFeedDetail(getActivity(), bannerBean.getFeedId());
                    }
                }
            }
        });
        banner.loadImage(new XBanner.XBannerAdapter()
        {
            @Override
            public void loadBanner(XBanner banner, Object ad, View view, int i)
            {
                // Every banner item is cast to an ad bean, so setBannerData must only receive
                // AdsBean lists.
                BannerBean.AdsBean bannerAd = (BannerBean.AdsBean)ad;
                ImageView imageView = (ImageView)view.findViewById(R.id.iv_advertisement);
                imageView.setVisibility(View.VISIBLE);
                // For every item, the image view is shown and banner_container is hidden.
                view.findViewById(R.id.banner_container).setVisibility(View.GONE);
                // Glide.with rejects a destroyed activity, so no image load starts then.
                if (!ActivityUtils.isActivityDestroyed(getActivity()))
                {
                    // The default icon is used as placeholder and on error, and corners are
                    // rounded by GlideRoundTransform(6).
                    Glide.with(RecommendTopicFragment.this.getActivity()).setDefaultRequestOptions(new
                            RequestOptions().error(R.mipmap.default_icon).placeholder(R.mipmap.default_icon).transform(new GlideRoundTransform(6))).load(bannerAd.getBannerurl()).into(imageView);
                }
            }
        });
    }

    private void loadAdvertisement()
    {
        ServiceGenerator.getApiService().advertisementList().enqueue(new Callback<Bean<BannerBean>>()
        {
            @Override
            public void onResponse(Call<Bean<BannerBean>> call, Response<Bean<BannerBean>> response)
            {
                // A rejected response returns silently and leaves the banner header as it was.
                if(response.body() == null || !response.isSuccessful() || response.body().getCode() != 1)
                {
                    return ;
                }
                showAdvertisement(response.body().getData());
            }

            @Override
            public void onFailure(Call<Bean<BannerBean>> call, Throwable t)
            {

            }
        });
    }

    private void showNetworkError()
    {
        refreshLayout.finishRefresh();
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    public void showLoading()
    {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void showAdvertisement(BannerBean bean)
    {
        if(bean != null && bean.getAds() != null && bean.getAds().size() > 0)
        {
            // The header is added only when bannerView is not already in the header layout, so
            // repeated responses never add it twice.
            if (adapter.getHeaderLayout() == null || adapter.getHeaderLayout().indexOfChild(bannerView) == -1)
            {
                adapter.setHeaderView(bannerView);
            }
            this.adList = bean.getAds();
            setBannerAds(adList);

        } else if(adapter.getHeaderLayout() != null && adapter.getHeaderLayout().indexOfChild(bannerView) != -1)
        {
            // A null or empty ad list removes a banner that is shown, or changes nothing if none
            // is. adList keeps its old value.
            adapter.removeHeaderView(bannerView);
        }
    }

    public void hideLoading()
    {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLazyLoad()
    {
        super.onLazyLoad();
        // Ads are requested first, then categories with the loading overlay. Only the category
        // response hides the overlay.
        loadAdvertisement();
        loadData(false);
    }
}
