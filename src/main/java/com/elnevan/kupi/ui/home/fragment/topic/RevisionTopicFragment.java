/*
 * Two-tab topic screen in which a pager holds a recommended fragment and a followed fragment, and
 * a sliding tab layout is linked to that pager. onCreateView binds the views first, because
 * setupTabs and the page listener both use viewPager and tabLayout. While the user swipes, the
 * listener scales the two neighbouring tab titles between 1.0 and 1.25 in opposite directions. On
 * each selection it resets the previously selected title to normal size and records the new
 * position.
 */
package com.elnevan.kupi.ui.home.fragment.topic;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.elnevan.kupi.R;
import com.elnevan.kupi.adapter.ViewPagerFragmentAdapter;
import com.elnevan.kupi.ui.base.BaseFragment;
import com.elnevan.kupi.ui.home.fragment.topic.follow.FollowTopicFragment;
import com.elnevan.kupi.ui.home.fragment.topic.recommend.RecommendTopicFragment;
import com.elnevan.kupi.utils.StatusBarUtil;
import com.elnevan.kupi.widget.CoolViewPager;

import java.util.ArrayList;
import java.util.List;

public class RevisionTopicFragment extends BaseFragment {
    private CoolViewPager viewPager;
    private SlidingTabLayout tabLayout;
    /**
     * Index of the last selected page; onPageSelected reads it to find the title to reset, then
     * replaces it.
     */
    private int currentPosition;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_revision_topic, container, false);
        bindViews(view);
        setupTabs();
        registerPageListener();
        return view;
    }

    private void setupTabs() {
        final String[] TAP_TITLES = {"推荐", "我的"};
        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(new RecommendTopicFragment());
        fragments.add(new FollowTopicFragment());
        // With only two pages, a limit of 2 keeps both fragments alive when switching tabs.
        viewPager.setOffscreenPageLimit(2);
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getChildFragmentManager(), fragments, TAP_TITLES);
        viewPager.setAdapter(adapter);
        viewPager.setScrollAnimation(false);
        tabLayout.setViewPager(viewPager);
        // Only the first tab's title is set to fake bold here; selection changes do not move the
        // bold style.
        tabLayout.getTitleView(0).getPaint().setFakeBoldText(true);
        currentPosition = 0;
    }

    private void bindViews(View view) {
        // On Lollipop and later the spacer view is given the status bar's height, so the tabs sit
        // below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View toolbar = view.findViewById(R.id.status_bar);
            toolbar.getLayoutParams().height = StatusBarUtil.getStatusBarHeight((Context) getActivity());
        }
        tabLayout = view.findViewById(R.id.sl_tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
    }

    private void registerPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                TextView left = tabLayout.getTitleView(position);
                TextView right = null;
                // This local is the index of the tab to the right, not the selected page stored in
                // the field. It is null past the last tab.
                int currentPosition = position + 1;
                if (currentPosition < tabLayout.getTabCount()) {
                    right = tabLayout.getTitleView(currentPosition);
                }

                if (left != null) {
                    // Offset 0 gives left 1.25 and right 1.0; offset 0.5 gives 1.125 for both;
                    // offset 1 gives left 1.0 and right 1.25.
                    float scale = 1.25f - positionOffset * 0.25f;
                    left.setScaleX(scale);
                    left.setScaleY(scale);
                }

                if (right != null) {
                    float scale = 1f + positionOffset * 0.25f;
                    right.setScaleX(scale);
                    right.setScaleY(scale);
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Resets the title that was selected before, so it does not keep its enlarged
                // scale after the page changes.
                TextView preTitleView = tabLayout.getTitleView(currentPosition);
                if (preTitleView != null) {
                    preTitleView.setScaleX(1f);
                    preTitleView.setScaleY(1f);
                }

                currentPosition = position;
            }
        });
    }
}
