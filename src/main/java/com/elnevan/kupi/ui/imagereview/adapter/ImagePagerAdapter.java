/*
 * Serves one ImageDetailFragment per ImageInfo to the review pager and caches each by position, so
 * a page is built at most once per adapter. Whenever the pager settles on a page, setPrimaryItem
 * passes that page's root view to the DragViewPager, which uses it when a drag dismisses the
 * screen.
 */
package com.elnevan.kupi.ui.imagereview.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.ui.imagereview.fragment.ImageDetailFragment;
import com.elnevan.kupi.ui.imagereview.widget.DragViewPager;

import java.util.ArrayList;

/**
 * One ImageDetailFragment per picture. getItem answers the page's fragment once it is made, and
 * the page shown is handed to the pager for its drag-to-close.
 */
public class ImagePagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<FeedListBean.ImageInfo> imageInfos;
    private final DragViewPager pager;
    /**
     * Fragments already built, keyed by position; getItem checks here before building a new one.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public ImagePagerAdapter(FragmentManager fm, ArrayList<FeedListBean.ImageInfo> imageInfos, DragViewPager pager) {
        super(fm);
        this.imageInfos = imageInfos;
        this.pager = pager;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = ImageDetailFragment.newInstance(imageInfos.get(position));
            fragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return imageInfos == null ? 0 : imageInfos.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // object is the fragment from getItem; its view can still be null, and then DragViewPager
        // closes through the no-view callback.
        pager.setCurrentShowView(((Fragment) object).getView());
    }
}
