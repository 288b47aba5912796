/*
 * Backs a tab pager with a caller-supplied list of fragments and an optional array of titles in
 * the same order. The pager builds pages through getItem and getCount and labels tabs through
 * getPageTitle. Each time a page becomes the shown one, setPrimaryItem records it for
 * getCurrentFragment.
 */
package com.elnevan.kupi.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Tab pager over a fixed list of fragments with their titles; remembers the page shown.
 */
public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Kept by reference as given, so the page count is whatever size this list has when the pager
     * asks.
     */
    private final List<Fragment> fragments;
    private final String[] titles;
    private Fragment currentFragment;

    public ViewPagerFragmentAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null array, or a position past its end, yields null instead of throwing. For example,
        // 3 fragments with 2 titles leave the tab at position 2 untitled.
        return titles != null && position < titles.length ? titles[position] : null;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Set on every call before delegating, so it always holds the latest primary page.
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    /**
     * The page shown, or null before the pager has shown one.
     */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
