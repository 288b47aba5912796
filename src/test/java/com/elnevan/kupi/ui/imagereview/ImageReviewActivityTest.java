/*
 * Opens the image viewer for feed "111", fetched from the test server, with the extras it reads:
 * start index, image list and the feed itself. It then drives the viewer with the swipe gestures
 * shared with PhotoActivityTest. The counter shows the one-based position over the image count, so
 * index 0 of three images reads "1/3". A sideways swipe moves one page on, and a downward drag
 * finishes the activity with RESULT_OK and the position then shown.
 */
package com.elnevan.kupi.ui.imagereview;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.ui.imagereview.widget.DragViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static com.elnevan.kupi.testing.TestServer.call;
import static com.elnevan.kupi.ui.photo.PhotoActivityTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The second picture viewer, opened with the extras it reads: it shows the picture asked for,
 * swipes on, and dragged down it closes handing back the picture shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageReviewActivityTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    @Test
    public void showsThePictureAskedForSwipesOnAndADragDownClosesWithThePosition() throws Exception {
        TestServer.start();
        FeedListBean feed = call(ServiceGenerator.getApiService().getDetailData("111", "0", "")).getData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageReviewActivity.class);
        intent.putExtra("image_index", 0);
        intent.putExtra("image_urls", new ArrayList<>(feed.getImglist()));
        intent.putExtra("feed_bean", feed);
        ImageReviewActivity activity = Robolectric.buildActivity(ImageReviewActivity.class, intent).setup().get();
        DragViewPager pager = activity.findViewById(R.id.pager);
        TextView counter = activity.findViewById(R.id.tv_counter);
        assertEquals("1/3", counter.getText().toString());

        // The first value falls from 0.8 to 0.1 while the second stays at 0.5, a sideways swipe
        // that moves to page 1 and makes the counter read "2/3".
        swipe(pager, 0.8f, 0.5f, 0.1f, 0.5f);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", counter.getText().toString());

        // Here the first value stays at 0.5 and the second grows from 0.2 to 0.8: the drag down
        // that closes the viewer.
        swipe(pager, 0.5f, 0.2f, 0.5f, 0.8f);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default of -1 makes a missing extra fail the check instead of passing as position 0.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("STATE_POSITION", -1));
    }
}
