/*
 * Connects the topic search view to TopicSearchModel: both calls pass a page string to the model
 * and send the result back to the view. Page "0" replaces the list or shows a network error, and
 * any other page appends to it or reports a failed load-more.
 */
package com.elnevan.kupi.ui.search.topic;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.impl.OnLoadListener;

public class TopicSearchPresenter implements TopicSearchContract.ITopicSearchPresenter {
    
    /**
     * Package-private so the listener classes in this package can reach the view through the
     * presenter.
     */
    TopicSearchContract.ISearchView view;
    private TopicSearchModel model;

    /**
     * Creates its own model, then registers itself with the view, so the view's setPresenter runs
     * during construction.
     */
    public TopicSearchPresenter(TopicSearchContract.ISearchView view) {
        this.view = view;
        model = new TopicSearchModel();
        view.setPresenter(this);
    }

    @Override
    public void loadTopics(final String page) {
        model.loadTopics(page, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean t) {
                // Loading is hidden before either branch, on both success and failure.
                view.hideLoading();
                // The page is compared as a string, so only exactly "0" counts as the first page
                // and, for example, "1" appends.
                if ("0".equals(page)) {
                    view.showTopics((TopicBean) t.getData());
                } else {
                    view.appendTopics((TopicBean) t.getData());
                }

            }

            @Override
            public void onLoadFailed(Throwable e, int code) {
                view.hideLoading();
                if ("0".equals(page)) {
                    view.showNetworkError();
                } else {
                    view.loadMoreFailed();
                }

            }
        });
    }

    @Override
    public void searchTopics(String key, final String page) {
        model.searchTopics(key, page, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean t) {
                view.hideLoading();
                if ("0".equals(page)) {
                    view.showTopics((TopicBean) t.getData());
                } else {
                    view.appendTopics((TopicBean) t.getData());
                }

            }

            @Override
            public void onLoadFailed(Throwable e, int code) {
                view.hideLoading();
                if ("0".equals(page)) {
                    view.showNetworkError();
                } else {
                    view.loadMoreFailed();
                }

            }
        });
    }



}
