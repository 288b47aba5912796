/*
 * Bridges a topic view and a TopicModel. Each load method starts one model request, and its
 * OnLoadListener calls back into the view only when the response bean is non-null and its code
 * equals 1. The constructor registers the presenter with the view, so the view holds it once
 * construction ends. Failure callbacks do nothing except in loadTopicPage, where page "0" is
 * routed to different view calls than other pages.
 */
package com.elnevan.kupi.ui.home.fragment.topic;

import com.elnevan.kupi.bean.BannerBean;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.impl.OnLoadListener;

public class TopicPresenter implements TopicContract.ITopicPresenter
{

    private TopicContract.ITopicView view;
    private TopicModel model;

    public TopicPresenter(TopicContract.ITopicView view)
    {
        this.view = view;
        model = new TopicModel();
        view.setPresenter(this);
    }

    @Override
    public void loadTopics()
    {
        // The request passes an empty string as its argument. On failure, no view method is
        // called.
        model.fetchAdvertisements("",new OnLoadListener()
        {
            @Override
            public void onLoadSuccess(Bean bean)
            {
                if (bean != null && bean.getCode() == 1)
                {
                    view.showBanners((BannerBean)bean.getData());

                }

            }

            @Override
            public void onLoadFailed(Throwable t, int errCode)
            {

            }

        });
    }



    @Override
    public void loadTopicDetail(String id)
    {
        model.collectTopic(id,new OnLoadListener()
        {
            @Override
            public void onLoadSuccess(Bean bean)
            {
                if (bean != null && bean.getCode() == 1)
                {
                    view.showLoading();
                }

            }

            @Override
            public void onLoadFailed(Throwable t, int errCode)
            {

            }

        });
    }

    /**
     * page is compared as the string "0", so values like "00" count as later pages. Example: page
     * "0" with refresh true calls finishRefresh before the request starts, then showEmpty and
     * showTopics on success. Page "2" never touches refresh or empty state, and its data goes to
     * showTopicDetail.
     */
    @Override
    public void loadTopicPage(final String page, final boolean refresh)
    {
        if ("0".equals(page))
        {
            if (refresh)
            {
                view.finishRefresh();
            }
        }
        model.fetchTopics(page,new OnLoadListener()
        {
            @Override
            public void onLoadSuccess(Bean bean)
            {
                if ("0".equals(page))
                {
                    if (refresh)
                    {
                        view.showEmpty();
                    }
                }
                if (bean != null && bean.getCode() == 1)
                {
                    if ("0".equals(page))
                    {
                        view.showTopics((TopicBean)bean.getData());

                    } else
                    {
                        view.showTopicDetail((TopicBean)bean.getData());
                    }
                } else
                {
                    if ("0".equals(page))
                    {
                        view.showError();
                    } else
                    {
                        view.showNetworkError();
                    }
                }
            }

            // On a transport failure, showEmpty runs for every page. The error call is then chosen
            // by page, as in the rejected-response branch.
            @Override
            public void onLoadFailed(Throwable t, int errCode)
            {
                view.showEmpty();
                if ("0".equals(page))
                {
                    view.showError();
                } else
                {
                    view.showNetworkError();
                }
            }

        });
    }


    @Override
    public void unfollowTopic(String id)
    {
        model.cancelCollection(id,new OnLoadListener()
        {
            @Override
            public void onLoadSuccess(Bean bean)
            {
                if (bean != null && bean.getCode() == 1)
                {
                    view.hideLoading();
                }

            }

            @Override
            public void onLoadFailed(Throwable t, int errCode)
            {

            }

        });
    }

}
