/*
 * Runs a publish for the screen: it shows loading, asks PublishChainsModel to send the data, then
 * hides loading on either outcome before reporting success or failure. The constructor registers
 * itself with the view.
 */
package com.elnevan.kupi.ui.chains.publish;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.impl.OnLoadListener;

public class PublishChainsPresenter implements PublishChainsContract.IPublishPresenter {

    private PublishChainsContract.IPublishView view;
    private PublishChainsModel model;

    public PublishChainsPresenter(PublishChainsContract.IPublishView view) {
        this.view = view;
        model = new PublishChainsModel();
        view.setPresenter(this);
    }

    @Override
    public void publish(String userId, String content, String type, String title) {
        view.showLoading();
        model.publishChains(userId, content, type, title, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                // hideLoading comes first so the dialog is dismissed before onPublishSuccess
                // finishes the activity.
                view.hideLoading();
                view.onPublishSuccess();
            }

            @Override
            public void onLoadFailed(Throwable t, int code) {
                view.hideLoading();
                view.onPublishFailed();
            }
        });
    }
}
