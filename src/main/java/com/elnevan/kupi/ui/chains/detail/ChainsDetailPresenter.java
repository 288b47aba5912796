/*
 * Mediates between the chain detail view and ChainsDetailModel: each view request becomes one
 * model call, and its listener turns the outcome into view calls. The constructor registers itself
 * with the view, so creating it is enough to wire both sides. When publishing or paging completes,
 * either way, it first calls showContent and then the specific success or failure method. Likes
 * and unlikes send their request without touching the view.
 */
package com.elnevan.kupi.ui.chains.detail;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.ChainsBean;
import com.elnevan.kupi.impl.OnLoadListener;

public class ChainsDetailPresenter implements ChainsDetailContract.IChainsDetailPresenter {

    private ChainsDetailContract.IChainsDetailView view;
    private ChainsDetailModel model;


    public ChainsDetailPresenter(ChainsDetailContract.IChainsDetailView view) {
        this.view = view;
        model = new ChainsDetailModel();
        view.setPresenter(this);
    }

    @Override
    public void publishComment(String chainId, String content, String title) {
        view.hideLoading();
        model.addChain(chainId, content, title, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                view.showContent();
                // addChain's callback is typed for a Bean of ChainsInfo, so this cast matches what
                // the model delivered.
                view.showPublishSuccess((ChainsBean.ChainsInfo) bean.getData());
            }

            @Override
            public void onLoadFailed(Throwable t, int code) {
                view.showContent();
                view.onPublishFailed();
            }
        });
    }

    @Override
    public void loadChains(final String chainId, final String page, final boolean loadCache) {
        // The loading state is hidden before the request only for a top refresh that also asked
        // for the cache; every other call leaves it until the listener runs.
        if ("0".equals(page) && loadCache) view.hideLoading();
        model.loadChains(chainId, page, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                view.showContent();
                if ("0".equals(page)) { // 从顶部刷新数据
                    view.showChains((ChainsBean) bean.getData());
                } else {
                    view.appendChains((ChainsBean) bean.getData());
                }
            }

            @Override
            public void onLoadFailed(Throwable t, int code) {
                view.showContent();
                if ("0".equals(page)) { // 从顶部刷新数据
                    // A failed refresh shows the network error view, while a failed next page only
                    // reports a load-more failure.
                    view.showNetworkError();
                } else {
                    view.onLoadMoreFailed();
                }
            }
        });
    }

    @Override
    public void likeChain(String chainId) {
        // Neither outcome reaches the view; the request is sent and its result dropped.
        model.likeChain(chainId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {

            }

            @Override
            public void onLoadFailed(Throwable t, int code) {

            }
        });
    }

    @Override
    public void unlikeChain(String chainId) {
        model.cancelLikeChain(chainId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {

            }

            @Override
            public void onLoadFailed(Throwable t, int code) {

            }
        });
    }
}
