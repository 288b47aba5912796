/*
 * Connects the fragment to its own TopicSearchModel. The constructor stores the view, creates the
 * model and registers itself through setPresenter, so creating it is all the view needs to do.
 * Each request routes the model's outcome to one view callback, chosen by page or by the follow
 * state to restore.
 */
package com.elnevan.kupi.ui.search.all.topic;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.TopicBean;
import com.elnevan.kupi.impl.OnLoadListener;

public class TopicSearchPresenter implements TopicSearchContract.ITopicSearchPresenter {
    private TopicSearchModel model;
    TopicSearchContract.ISearchView view;

    public TopicSearchPresenter(TopicSearchContract.ISearchView view) {
        this.view = view;
        this.model = new TopicSearchModel();
        view.setPresenter(this);
    }

    @Override
    public void collectTopic(String id) {
         model.collectTopic(id, new OnLoadListener() {
             @Override
             public void onLoadSuccess(Bean bean) {
                 // The model only reports success for code 1, so this check repeats that rule.
                 if (bean != null&&bean.getCode()==1) {
                       view.onCollectSuccess();
                 }
             }

             @Override
             public void onLoadFailed(Throwable t, int Code) {
                 // Reports false, so a failed follow leaves the topic shown as not followed.
                 view.onCollectFailed(id, false);
             }
         });
    }

    @Override
    public void loadTopics(final String keyword, final String page) {
          model.fetchTopics(keyword, page, new OnLoadListener() {
              @Override
              public void onLoadSuccess(Bean bean) {
                  view.hideLoading();
                  // The page is compared as text: only "0" counts as a fresh search, and every
                  // other value is treated as a later page.
                  if ("0".equals(page)) {
                      view.showTopics((TopicBean) bean.getData());
                  } else {
                      view.showMoreTopics((TopicBean) bean.getData());
                  }
              }

              @Override
              public void onLoadFailed(Throwable t, int Code) {
                  view.hideLoading();
                  if ("0".equals(page)) {
                      // A failed first page only shows a toast; the list keeps whatever it already
                      // held.
                      view.showNetworkError();
                  }else {
                      view.showLoadMoreError();
                  }
              }
          });
    }

    @Override
    public void cancelCollection(String id) {
         model.cancelCollection(id, new OnLoadListener() {
             @Override
             public void onLoadSuccess(Bean bean) {
                   if (bean!=null&&bean.getCode()==1){
                       view.onCancelCollectSuccess();
                   }
             }

             @Override
             public void onLoadFailed(Throwable t, int Code) {
                 // Reports true, so a failed unfollow shows the topic as followed again.
                 view.onCollectFailed(id, true);
             }
         });
    }
}
