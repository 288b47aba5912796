/*
 * Passes the user's publish actions to a PublishModel it creates itself, and sends some of the
 * results back to a view. Each action calls the model with an OnLoadListener. Only the delete and
 * load callbacks touch the view. Loading brackets the request with showLoading and hideLoading.
 * When the response code is 1, loading hands the typed payload to showPublish. The constructor
 * wires the pair together by calling the view's setPresenter.
 */
package com.elnevan.kupi.ui.personal.center.publish;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.PublishBean;
import com.elnevan.kupi.impl.OnLoadListener;

public class PublishPresenter implements PublishContract.IPublishPresenter{

    private PublishContract.IPublishView view;
    private PublishModel model;

    /**
     * The view must be non-null, because the constructor calls setPresenter on it straight away.
     * The view holds this presenter only through that call.
     */
    public PublishPresenter(PublishContract.IPublishView view) {
        this.view = view;
        model = new PublishModel();
        this.view.setPresenter(this);
    }

    @Override
    public void deletePublish(String id) {
        model.deletePublish(id, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                // The view hears only about a non-null response whose code equals 1. Any other
                // code, a null bean, or a failure leaves the view unchanged.
                if (bean != null && bean.getCode() == 1) {
                    view.onDeleteSuccess();
                }
            }

            @Override
            public void onLoadFailed(Throwable throwable, int errType) {

            }
        });
    }

    @Override
    public void editPublish(String id, String content) {
        model.editPublish(id, content, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                if (bean != null) {
                    bean.getCode();
                }
            }

            @Override
            public void onLoadFailed(Throwable throwable, int errType) {

            }
        });
    }

    @Override
    public void submitPublish(String type, String topic, String content) {
        model.submitPublish(type, topic, content, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                if (bean != null) {
                    bean.getCode();
                }
            }

            @Override
            public void onLoadFailed(Throwable throwable, int errType) {

            }
        });
    }

    @Override
    public void loadPublish(String userId, String pageNum, String pageSize,String type) {

        // The indicator is shown before the request. Both callbacks hide it, so it is dismissed
        // even when the code is not 1 or the request fails.
        view.showLoading();
        model.loadPublish(userId, pageNum, pageSize, type, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                // hideLoading runs before the code check, so a response with code 0 still clears
                // the indicator but shows nothing.
                view.hideLoading();
                if (bean != null && bean.getCode() == 1) {
                    // When the code is 1, the payload must be a PublishBean, or this cast throws
                    // ClassCastException inside the callback.
                    PublishBean publishBean = (PublishBean) bean.getData();
                    view.showPublish(publishBean);

                }
            }

            @Override
            public void onLoadFailed(Throwable throwable, int errType) {
                view.hideLoading();

            }
        });

    }

    @Override
    public void cancelPublish(String id) {
        // No listener is passed here, so the result of a cancel never reaches this presenter or
        // the view.
        model.cancelPublish(id);
    }

    @Override
    public void replyPublish(String id, String answerId) {
        model.replyPublish(id, answerId, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {

            }

            @Override
            public void onLoadFailed(Throwable throwable, int errType) {

            }
        });

    }

    @Override
    public void likePublish(String id) {
        model.likePublish(id, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {

            }

            @Override
            public void onLoadFailed(Throwable throwable, int errType) {

            }
        });
    }

    @Override
    public void reportPublish(String id, String reason) {
        model.reportPublish(id, reason, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {

            }

            @Override
            public void onLoadFailed(Throwable throwable, int errType) {

            }
        });
    }

    @Override
    public void unlikePublish(String id) {
        model.unlikePublish(id, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {

            }

            @Override
            public void onLoadFailed(Throwable throwable, int errType) {

            }
        });
    }
}
