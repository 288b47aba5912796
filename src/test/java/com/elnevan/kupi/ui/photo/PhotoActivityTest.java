/*
 * Opens PhotoActivity with the extras a feed row sends, for post 111 fetched from TestServer, and
 * drives it with synthetic swipes and clicks. After each step the main looper is advanced by a
 * fixed 500 ms. The tests cover paging and the counter, drag-down to close once the picture's
 * spinner is hidden, saving to DCIM/Camera with storage permission granted, and sharing that
 * depends on the post's verify status. open() puts feed into the intent at call time, so a change
 * made to feed before open() is what the screen receives.
 */
package com.elnevan.kupi.ui.photo;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static com.elnevan.kupi.testing.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A post's pictures full screen, opened the way a feed row opens them (PageJumpIn.jumpToImagePreview).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    /**
     * Fetched afresh in each setUp; a test may change it before calling open().
     */
    private FeedListBean feed;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // the three-picture post
        feed = call(ServiceGenerator.getApiService().getDetailData("111", "0", "")).getData();
    }

    private PhotoActivity open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class);
        // PICTURE_POSITION is zero-based: position 1 opens the second of three pictures.
        intent.putExtra("PICTURE_POSITION", position);
        // The list is copied into an ArrayList, the list type Intent extras accept.
        intent.putExtra("IMAGE_PATH", new ArrayList<>(feed.getImglist()));
        intent.putExtra("IMAGE_BEAN", feed);
        // The cast picks the putExtra(String, String) overload, because a bare null would be
        // ambiguous.
        intent.putExtra("USER_IMAGE", (String) null);
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        // Advancing the looper 500 ms lets the pager lay out and pictures start loading before the
        // test acts.
        idle(500);
        return activity;
    }

    @Test
    public void opensAtThePictureTappedAndSwipingMovesOnThenADragDownCloses() {
        PhotoActivity activity = open(1);
        FloatViewPager pager = activity.findViewById(R.id.images_view);
        TextView counter = activity.findViewById(R.id.tv_counter);
        assertEquals(1, pager.getCurrentItem());
        // The counter is one-based, so position 1 of 3 reads "2/3".
        assertEquals("2/3", counter.getText().toString());

        // A leftward drag across 70% of the width moves from page 1 to page 2.
        swipe(pager, 0.8f, 0.5f, 0.1f, 0.5f);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/3", counter.getText().toString());

        // the picture has loaded (its spinner is gone), so a drag down takes the whole pager away
        TestServer.await(() -> activity.findViewById(R.id.loading_view_loading) != null
                && visibleSpinners(pager) == 0);
        // A vertical drag over 60% of the pager's height, from 20% down to 80%.
        swipe(pager, 0.5f, 0.2f, 0.5f, 0.8f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savingWritesThePictureToTheCameraAlbum() {
        // Storage permissions are granted in advance so saving does not stop to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        PhotoActivity activity = open(0);

        activity.findViewById(R.id.iv_download).performClick();
        // Saving finishes asynchronously; its success toast marks when the album can be checked.
        TestServer.await(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = album.listFiles();
        assertNotNull(saved);
        // Saving the single picture at position 0 is expected to leave exactly one file in the
        // album.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void aPostNotYetVerifiedCannotBeShared() {
        // Status 10 is refused for sharing and 20 is allowed; the field is set before open() so
        // the screen gets the changed bean.
        feed.setVerifystatus(10);
        PhotoActivity activity = open(0);

        activity.findViewById(R.id.iv_share).performClick();
        assertEquals("该贴暂未审核通过不可被分享", ShadowToast.getTextOfLatestToast());
        // A refused share shows only the toast and opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        feed.setVerifystatus(20);
        // A new activity is needed, because the earlier one was built with status 10 in its
        // intent.
        open(0).findViewById(R.id.iv_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static int visibleSpinners(FloatViewPager pager) {
        // Only pages the pager has laid out as children are counted; a page without a spinner view
        // counts as none.
        int visible = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View spinner = pager.getChildAt(i).findViewById(R.id.loading_view_loading);
            if (spinner != null && spinner.getVisibility() == View.VISIBLE) {
                visible++;
            }
        }
        return visible;
    }

    /** A finger moving over the view from one point to another (fractions of its size) in 100 ms. */
    public static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The view's screen origin plus a fraction of its size: for a 1080-pixel-wide view at x =
        // 0, fromX 0.8 gives x0 = 864.
        float x0 = at[0] + view.getWidth() * fromX;
        float y0 = at[1] + view.getHeight() * fromY;
        float x1 = at[0] + view.getWidth() * toX;
        float y1 = at[1] + view.getHeight() * toY;
        // Every event shares this downTime, so the view treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten moves at 10 ms steps go from 10% to 100% of the way, ending at the target point 100
        // ms after the down.
        for (int step = 1; step <= 10; step++) {
            float f = step / 10f;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
        }
        // The up comes 10 ms after the last move, at the end point.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x1, y1, 0));
        // Advancing 500 ms lets a page fling or close animation finish before the caller checks
        // the result.
        idle(500);
    }

    public static void idle(long millis) {
        // idleFor advances the main looper's clock by millis and runs the tasks that fall due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
