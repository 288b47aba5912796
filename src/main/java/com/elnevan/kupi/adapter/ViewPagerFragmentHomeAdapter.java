package com.elnevan.kupi.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.elnevan.kupi.bean.TabInfo;
import com.elnevan.kupi.ui.home.fragment.home.HomeListFragment;

import java.util.List;

/**
 * The home tabs: one feed list per tab (list type = the tab's category), titled with the tab's
 * title; remembers the page shown. A new adapter builds new lists, so a changed tab set shows.
 */
public class ViewPagerFragmentHomeAdapter extends FragmentStatePagerAdapter {

    private final List<TabInfo> tabs;
    private Fragment currentFragment;

    public ViewPagerFragmentHomeAdapter(FragmentManager fm, List<TabInfo> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo tab = tabs.get(position);
        return HomeListFragment.newInstance(tab.getCategory(), tab.getTabName());
    }

    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTabTitle();
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
