/*
 * Each loadHomeActivity call asks HomeModel for the activity entrance and hands the view either
 * the entrance or null. The view field comes from BasePresenter.
 */
package com.elnevan.kupi.ui.home.fragment.home;

import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.HomeActivityBean;
import com.elnevan.kupi.impl.OnLoadListener;
import com.elnevan.kupi.ui.base.BasePresenter;
import com.elnevan.kupi.ui.home.HomeModel;

/**
 * Loads the home activity entrance for HomeFragment. A failed request or a code other than 1
 * hides the entrance.
 */
public class HomePresenter extends BasePresenter<HomeContract.IHomeView> {

    private HomeModel model = new HomeModel();

    public void loadHomeActivity() {
        model.loadHomeActivity(new OnLoadListener() {
            @Override
            public void onLoadSuccess(Bean bean) {
                // With a null view the answer is dropped, and the entrance is neither shown nor
                // hidden.
                if (view == null) {
                    return;
                }
                // Code 1 with null data also passes null, which hides the entrance.
                view.showHomeActivity(bean.getCode() == 1 ? (HomeActivityBean) bean.getData() : null);
            }

            @Override
            public void onLoadFailed(Throwable e, int code) {
                if (view != null) {
                    view.showHomeActivity(null);
                }
            }
        });
    }
}
