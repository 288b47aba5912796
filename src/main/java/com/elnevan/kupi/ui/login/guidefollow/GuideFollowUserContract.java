/*
 * Pairs the presenter calls, loading recommendations and following a comma-joined id list, with
 * the view callbacks the presenter drives, including setPresenter for wiring.
 */
package com.elnevan.kupi.ui.login.guidefollow;

import com.elnevan.kupi.bean.GuideBean;

public class GuideFollowUserContract {
    interface IGuideFollowUserPresenter{
        void loadRecommendUsers(String origin_user_id);
        void followUsers(String ids);
    }
    interface IGuideFollowUserView{
        void showRecommendUsers(GuideBean guideBean);
        void setPresenter(IGuideFollowUserPresenter presenter);
        void showLoading();
        void hideLoading();
        void   onFollowSuccess();
    }

}
