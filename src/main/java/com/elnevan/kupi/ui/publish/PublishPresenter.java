/*
 * Connects the publish screen to its data: the constructor creates the model and registers itself
 * with the view, and loadTopic passes the model's topic to the view, while a failed load leaves
 * the view unchanged.
 */
package com.elnevan.kupi.ui.publish;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.impl.OnLoadListener;

public class PublishPresenter implements PublishContract.IPublishPresenter {

    private PublishContract.IPublishView view;
    private PublishModel model;

    public PublishPresenter(PublishContract.IPublishView view) {
        this.view = view;
        model = new PublishModel();
        // Runs after the model is created, so a loadTopic call made from inside setPresenter
        // already finds it.
        view.setPresenter(this);
    }

    @Override
    public void loadTopic() {
        model.loadTopic(new OnLoadListener<Bean>() {
            @Override
            public void onLoadSuccess(Bean bean) {
                // The view ignores a missing topic, so a server without one changes nothing.
                view.showTopic((TopicBean.TopicInfo) bean.getData());
            }

            @Override
            public void onLoadFailed(Throwable e, int code) {
            }
        });
    }
}
