/*
 * Connects the feed search view to FeedSearchModel: each view action is forwarded to the model
 * with an anonymous OnLoadListener, and only search results are turned into view calls. The
 * constructor registers itself with the view through setPresenter, so the view must be ready to
 * accept that call while the presenter is being built. Page "0" marks a fresh search, routed to
 * showFeeds or showRefreshError, and any other page string a load-more, routed to showMoreFeeds or
 * showLoadMoreError.
 */
package com.elnevan.kupi.ui.search.all.feed;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.impl.OnLoadListener;

import java.util.List;

public class FeedSearchPresenter implements FeedSearchContract.ISearchPresenter {
    private FeedSearchContract.ISearchView view;
    private FeedSearchModel model;

    //构造方法
    public FeedSearchPresenter(FeedSearchContract.ISearchView iSearchView) {
        this.view = iSearchView;
        model = new FeedSearchModel();
        // Runs after the model is created, so the view can call presenter methods as soon as
        // setPresenter returns.
        this.view.setPresenter(this);
    }

    @Override
    public void searchFeeds(String keyword, String page) {
        this.model.searchFeeds(keyword, page, new OnLoadListener() {
            public void onLoadFailed(Throwable e, int code) {
                FeedSearchPresenter.this.view.hideLoading();
                // Loading is hidden on every failure first; e.g. page "0" failing then shows the
                // refresh error, page "2" the load-more error.
                if ("0".equals(page))
                    FeedSearchPresenter.this.view.showRefreshError();
                else {
                    FeedSearchPresenter.this.view.showLoadMoreError();
                }
            }

            public void onLoadSuccess(Bean bean) {
                // Only a first-page success hides loading; for page "1" hideLoading is not called
                // on success, though it is on failure.
                if ("0".equals(page))
                    FeedSearchPresenter.this.view.hideLoading();
                // getData() holds the raw feed list set by the model and is cast unchecked to
                // List; a null bean leads to no view call.
                if (bean != null)
                    if ("0".equals(page))
                        FeedSearchPresenter.this.view.showFeeds((List) bean.getData());
                    else
                        FeedSearchPresenter.this.view.showMoreFeeds((List) bean.getData());
            }
        });

    }

    @Override
    public void playVideo(String f_id) {
        model.playVideo(f_id, new OnLoadListener() {
            public void onLoadSuccess(Bean bean) {
                if (bean != null)
                    bean.getCode();
            }

            public void onLoadFailed(Throwable e, int code) {
            }
        });
    }

    /**
     * userId goes to the model unchanged; an empty or "0" id is replaced there by the device id.
     */
    @Override
    public void praiseFeed(String fId, String userId) {
        model.praiseFeed(fId, userId, new OnLoadListener() {
            public void onLoadSuccess(Bean bean) {
                if (bean != null)
                    bean.getCode();
            }

            public void onLoadFailed(Throwable e, int code) {
            }
        });
    }

    /**
     * Unlike praiseFeed, the ids reach the API as given, with no device-id fallback.
     */
    @Override
    public void cancelPraise(String feedId, String userId, String deviceId) {
        model.cancelPraise(feedId, userId, deviceId, new OnLoadListener() {
            public void onLoadSuccess(Bean bean) {
                if (bean != null)
                    bean.getCode();
            }

            public void onLoadFailed(Throwable e, int code) {
            }
        });
    }

    @Override
    public void chainLike(String fId) {
        model.chainLike(fId, new OnLoadListener() {
            public void onLoadSuccess(Bean bean) {
            }

            public void onLoadFailed(Throwable e, int code) {
            }
        });
    }

    @Override
    public void cancelChainLike(String fId) {
        model.cancelChainLike(fId, new OnLoadListener() {
            public void onLoadSuccess(Bean bean) {
            }

            public void onLoadFailed(Throwable e, int code) {
            }
        });
    }

    @Override
    public void likeComment(String feedId, String fcId) {
        model.likeComment(feedId, fcId, new OnLoadListener() {
            public void onLoadSuccess(Bean bean) {
            }

            public void onLoadFailed(Throwable e, int code) {
            }
        });
    }

    @Override
    public void cancelLikeComment(String f_id, String fcId) {
        model.cancelLikeComment(f_id, fcId, new OnLoadListener() {
            public void onLoadSuccess(Bean bean) {
            }

            public void onLoadFailed(Throwable e, int code) {
            }
        });
    }
}
