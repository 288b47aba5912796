package com.elnevan.kupi.ui.home.fragment.home;

import com.elnevan.kupi.bean.HomeActivityBean;

/**
 * Contract between the home container (HomeFragment) and its presenter.
 */
public interface HomeContract {
    interface IHomeView {
        /**
         * The activity entrance to show, or null when there is none.
         */
        void showHomeActivity(HomeActivityBean fileBean);
    }
}
