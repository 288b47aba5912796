/*
 * Checks that a comment's video plays in the full-screen comment page and that Back closes it. The
 * test starts the test server and loads the seeded comment detail for "112"/"206". It takes the
 * first video of the root comment. It registers that video's URL with Robolectric's
 * ShadowMediaPlayer and launches the activity with the video as the "VIDEO_ITEM_DATA" extra. It
 * then asserts on the shared VideoCommentAssistPlayer rather than on a player owned by the
 * activity.
 */
package com.elnevan.kupi.video.playvideo;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.testing.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static com.elnevan.kupi.testing.TestServer.call;
import static com.elnevan.kupi.ui.photo.PhotoActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A comment's video full screen, opened the way a comment's picture grid opens it
 * (PageJumpIn.toVerticalVideo): it plays through the comment page's own player.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCommentPageActivityTest {

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    @Test
    public void playsTheCommentVideoAndBackClosesThePage() throws Exception {
        TestServer.start();
        // the seeded comment with a video
        FeedListBean.VideoInfo video = call(ServiceGenerator.getApiService().getCommentDetail("112", "206"))
                .getData().getRootComment().getVideos().get(0);
        // In Robolectric's MediaInfo the arguments are the duration and the preparation delay: a 5
        // 000 ms clip that finishes preparing 500 ms after prepareAsync.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5_000, 500);
        // Sends the rendering-start info 100 ms into playback, as a real decoder does when the
        // first frame is drawn.
        info.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // This must be registered before the activity is built, because the shadow looks up the
        // source by this exact URL when the player sets it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getVideourl()), info);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCommentPageActivity.class);
        intent.putExtra("VIDEO_ITEM_DATA", video);
        ActivityController<VideoCommentPageActivity> controller =
                Robolectric.buildActivity(VideoCommentPageActivity.class, intent).setup();
        // 1 000 is more than the 500 ms preparation plus the 100 ms render offset set above.
        idle(1_000);

        // The player is reached through the static get(), so these checks see the one instance the
        // page plays through.
        assertEquals(3, VideoCommentAssistPlayer.get().getState());
        assertEquals(video.getVideourl(), VideoCommentAssistPlayer.get().getDataSource().getData());
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.layoutContainer)).getChildCount());

        controller.get().onBackPressed();
        idle(500);
        // The test checks isFinishing: the controller is not driven through destroy, so the
        // activity is only marked as finishing.
        assertTrue(controller.get().isFinishing());
    }
}
