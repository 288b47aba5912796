/*
 * Pairs the publish screen with its presenter: the presenter takes the publish arguments and
 * answers through the view's loading and result callbacks.
 */
package com.elnevan.kupi.ui.chains.publish;

public interface PublishChainsContract {

    interface IPublishView {

        void setPresenter(IPublishPresenter presenter);

        void showLoading();

        void hideLoading();

        void onPublishSuccess();

        void onPublishFailed();
    }

    interface IPublishPresenter {

        void publish(String userId, String content, String type, String title);
    }

}
