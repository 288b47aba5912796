/*
 * Drives the follow guide screen: each request shows the loading dialog, calls the model, and
 * hides the dialog again whether the call succeeds or fails. Only a body whose code is 1 reaches
 * the view, as the recommended users or a follow confirmation. Any other code, and any failure,
 * leaves the screen as it was apart from the dialog.
 */
package com.elnevan.kupi.ui.login.guidefollow;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.GuideBean;
import com.elnevan.kupi.impl.OnLoadListener;

public class GuideFollowUserPresenter implements GuideFollowUserContract.IGuideFollowUserPresenter{
    private GuideFollowUserContract.IGuideFollowUserView view;
    private GuideFollowUserModel model;
    public GuideFollowUserPresenter(GuideFollowUserContract.IGuideFollowUserView view){
        this.view = view;
        model = new GuideFollowUserModel();
        // Hands itself to the view here, so creating the presenter is enough for the view to hold
        // it.
        this.view.setPresenter(this);
    }
    @Override
    public void loadRecommendUsers(String origin_user_id) {
        view.showLoading();
        model.getRecommendUsers(origin_user_id, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                view.hideLoading();
                if(null != bean){
                    if(bean.getCode() == 1){
                        view.showRecommendUsers((GuideBean) bean.getData());
                    }
                }
            }

            @Override
            public void onLoadFailed(Throwable t, int errorCode) {
                view.hideLoading();
            }
        });
    }

    @Override
    public void followUsers(String ids) {
        view.showLoading();
        model.batchAddUsers(ids, new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                view.hideLoading();
                if(bean != null){
                    if(bean.getCode() == 1){
                        view.onFollowSuccess();
                    }
                }
            }

            @Override
            public void onLoadFailed(Throwable t, int errorCode) {
                view.hideLoading();
            }
        });
    }
}
