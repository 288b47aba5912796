/*
 * Defines both sides of the reply-chain detail screen. The view is fed list pages, loading and
 * error states, and publish results. The presenter loads pages, toggles likes and publishes
 * comments, with page numbers passed as strings.
 */
package com.elnevan.kupi.ui.chains.detail;

import com.elnevan.kupi.bean.ChainsBean;

public interface ChainsDetailContract {

    interface IChainsDetailView {
        void setPresenter(IChainsDetailPresenter presenter);

        void appendChains(ChainsBean chainsBean);

        void hideLoading();

        void showContent();

        void showNetworkError();

        void onLoadMoreFailed();

        void onPublishFailed();

        void showPublishSuccess(ChainsBean.ChainsInfo info);

        void showChains(ChainsBean chainsBean);
    }

    interface IChainsDetailPresenter {

        void loadChains(String feedId, String currentPage, boolean isFirst);

        void likeChain(String chainId);

        void unlikeChain(String chainId);

        void publishComment(String feedId, String content, String feedTitle);

    }
}
