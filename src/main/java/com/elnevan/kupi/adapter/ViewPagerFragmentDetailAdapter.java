/*
 * Feeds a state-saving pager with one detail fragment per feed. Each fragment is built on demand
 * by DetailBaseFragment.createInstance from the feed at that position and the one fromCommentForm
 * flag shared by all pages. The pager's setPrimaryItem call records the shown fragment, so callers
 * can reach it through getCurrentFragment.
 */
package com.elnevan.kupi.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.ui.detail.slide.fragment.DetailBaseFragment;

import java.util.List;

/**
 * One detail page per feed (video or pictures, see DetailBaseFragment.createInstance); remembers
 * the page shown.
 */
public class ViewPagerFragmentDetailAdapter extends FragmentStatePagerAdapter {

    private final List<FeedListBean> feeds;
    private final boolean fromCommentForm;
    private Fragment currentFragment;

    /**
     * fromCommentForm: opened from a feed's comment button, so the pages start at the comments.
     */
    public ViewPagerFragmentDetailAdapter(FragmentManager fm, List<FeedListBean> feeds, boolean fromCommentForm) {
        super(fm);
        this.feeds = feeds;
        this.fromCommentForm = fromCommentForm;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a fresh fragment whenever the pager asks, and every page gets the same
        // fromCommentForm value.
        return DetailBaseFragment.createInstance(feeds.get(position), fromCommentForm);
    }

    @Override
    public int getCount() {
        // A null feed list counts as zero pages, so the pager shows nothing instead of failing on
        // size().
        return feeds == null ? 0 : feeds.size();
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
