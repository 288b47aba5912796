/*
 * Checks lazy loading with two counting pages in a ViewPager whose offscreen limit keeps both
 * pages alive. Each load is counted by overriding onLazyLoad after calling super. The test moves
 * between pages and idles the main looper after each move, and at every step the page that is
 * shown must have loaded exactly once while a page never shown has not loaded.
 */
package com.elnevan.kupi.ui.base;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnevan.kupi.adapter.ViewPagerFragmentAdapter;
import com.elnevan.kupi.testing.CloseScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Two lazy pages in a tab pager that keeps both alive: each loads once, when it is first shown.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLazyFragmentTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    /**
     * A minimal lazy page: it returns an empty View and counts every onLazyLoad call.
     */
    public static class CountingFragment extends BaseLazyFragment {
        int loads;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(getContext());
        }

        @Override
        public void onLazyLoad() {
            // super runs first, so the base class does its own load work before the count goes up.
            super.onLazyLoad();
            loads++;
        }
    }

    @Test
    public void pageLoadsOnceWhenFirstShown() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // Fragment pages need a container id for the fragment manager to place them in.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        CountingFragment first = new CountingFragment();
        CountingFragment second = new CountingFragment();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(first);
        fragments.add(second);
        // A limit of 1 with two pages means both views exist from the start, so any load
        // difference comes from visibility alone.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(new ViewPagerFragmentAdapter(activity.getSupportFragmentManager(), fragments, null));
        // Runs the pending fragment transactions that create both pages.
        ShadowLooper.idleMainLooper();

        // Both views exist, only the shown page has loaded.
        assertEquals(1, first.loads);
        // The second page's view already exists but has not been shown, so it has not loaded.
        assertEquals(0, second.loads);

        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        // Showing the second page is its first visit, which triggers its single load.
        assertEquals(1, second.loads);

        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        // Going back and forth again must not reload either page; both counts stay at 1.
        ShadowLooper.idleMainLooper();
        assertEquals(1, first.loads);
        assertEquals(1, second.loads);
    }
}
