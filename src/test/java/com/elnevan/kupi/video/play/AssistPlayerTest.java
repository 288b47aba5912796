/*
 * Exercises the AssistPlayer singleton and its receiver group in a bare Activity, with
 * ShadowMediaPlayer supplying timed media info for the test URL. setUp builds two containers and
 * registers the media info, then hands the group to the player before any play. Each test calls
 * play with a container and a DataSource, advances the main looper by set amounts with idle, and
 * checks the player's state numbers and which covers are visible. Covers are found by class among
 * the group's receivers, and tearDown destroys the shared instance after every test.
 */
package com.elnevan.kupi.video.play;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.kupi.R;
import com.elnevan.kupi.testing.CloseScreens;
import com.elnevan.kupi.video.cover.CompleteCover;
import com.elnevan.kupi.video.cover.ControllerCover;
import com.elnevan.kupi.video.cover.ErrorCover;
import com.elnevan.kupi.video.cover.LoadingCover;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.BaseReceiver;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.time.Duration;

/**
 * The shared player with the page cover group in a plain page, playing a video the way a list row
 * does. The framework player's shadow decodes: the video lasts 10 s, takes 3 s to prepare and shows
 * its first frame 0.1 s in.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistPlayerTest {

    /**
     * Total media length given to ShadowMediaPlayer.MediaInfo.
     */
    private static final int DURATION_MS = 10_000;
    /**
     * Preparation delay: prepare completes this long after it starts.
     */
    private static final int PREPARE_MS = 3_000;

    @Rule
    public final CloseScreens closeScreens = new CloseScreens();

    private Activity activity;
    private FrameLayout container;
    /**
     * A second 300 px slot below container, used as the target when the video is moved.
     */
    private FrameLayout otherContainer;
    private String videoUrl;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // on wifi, so the error cover's mobile-network hint stays away
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        container = new FrameLayout(activity);
        otherContainer = new FrameLayout(activity);
        page.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
        page.addView(otherContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
        activity.setContentView(page);

        // Built from the BASE_URL resource so the key registered below matches the URL the player
        // is given.
        videoUrl = activity.getString(R.string.BASE_URL) + "media/video1.mp4";
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(DURATION_MS, PREPARE_MS);
        // The rendering-start info fires 100 ms into playback.
        info.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // ShadowMediaPlayer looks up media info by data source, so this key must equal the one the
        // player sets.
        ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(videoUrl), info);

        // what a list page does before its rows play
        ReceiverGroup receiverGroup = ReceiverGroupManager.getInstance().getReceiverGroup(activity);
        receiverGroup.getGroupValue().putBoolean("network_resource", true);
        AssistPlayer.getInstance().setReceiverGroup(receiverGroup, "home", activity);
    }

    @After
    public void tearDown() {
        AssistPlayer.getInstance().destroy();
    }

    @Test
    public void playsUnderTheLoadingCoverThenTheControllerAndReplaysFromTheCompleteCover() {
        AssistPlayer.getInstance().play(container, new DataSource(videoUrl), "play_normal");
        // At 2.5 s the 3 s preparation is still running, so the loading cover is up.
        idle(2_500);
        assertEquals(View.VISIBLE, cover(LoadingCover.class).getVisibility());

        idle(1_000);
        // By 3.5 s preparation has finished and the player has started: state 3, which pause turns
        // into 4 below.
        assertEquals(3, AssistPlayer.getInstance().getState());
        assertEquals(View.GONE, cover(LoadingCover.class).getVisibility());

        // A tap on the video brings up the controller's bottom bar.
        tap(container);
        View controller = cover(ControllerCover.class);
        assertEquals(View.VISIBLE, controller.findViewById(R.id.cover_player_controller_bottom_container).getVisibility());
        View playState = controller.findViewById(R.id.cover_player_controller_image_view_play_state);
        // The play-state button toggles between paused (4) and playing (3).
        playState.performClick();
        assertEquals(4, AssistPlayer.getInstance().getState());
        idle(100);
        playState.performClick();
        assertEquals(3, AssistPlayer.getInstance().getState());

        // About 0.5 s played before the pause, so 10 s more runs past the end: state 6 and the
        // complete cover.
        idle(DURATION_MS);
        assertEquals(6, AssistPlayer.getInstance().getState());
        View complete = cover(CompleteCover.class);
        assertEquals(View.VISIBLE, complete.getVisibility());

        // Replay hides the complete cover at once, but the video must prepare again, so it is back
        // to state 3 only after PREPARE_MS + 100 ms.
        complete.findViewById(R.id.iv_replay_btn).performClick();
        assertEquals(View.GONE, complete.getVisibility());
        idle(PREPARE_MS + 100);
        assertEquals(3, AssistPlayer.getInstance().getState());
    }

    @Test
    public void aBrokenUrlShowsTheErrorCoverWhoseRetryLoadsTheVideoAgain() {
        String brokenUrl = activity.getString(R.string.BASE_URL) + "media/missing.mp4";
        // ShadowMediaPlayer throws this exception when the player sets this data source.
        ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(brokenUrl), new IOException("not found"));
        final int[] sourcesSet = {0};
        OnPlayerEventListener listener = new OnPlayerEventListener() {
            @Override
            public void onPlayerEvent(int eventCode, Bundle bundle) {
                // Counts events with this code; the test expects one per play attempt, so two
                // after one retry.
                if (eventCode == -99001) {
                    sourcesSet[0]++;
                }
            }
        };
        AssistPlayer.getInstance().addOnPlayerEventListener(listener);

        AssistPlayer.getInstance().play(container, new DataSource(brokenUrl), "play_normal");
        idle(100);
        View error = cover(ErrorCover.class);
        // State -1 follows the failed source.
        assertEquals(-1, AssistPlayer.getInstance().getState());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("播放失败，点击重试", ((TextView) error.findViewById(R.id.tv_info)).getText().toString());

        error.findViewById(R.id.iv_retry).performClick();
        idle(100);
        // The retry set the source again, which fails again, so the error cover shows once more.
        assertEquals(2, sourcesSet[0]);
        assertEquals(View.VISIBLE, error.getVisibility());
        AssistPlayer.getInstance().removeOnPlayerEventListener(listener);
    }

    @Test
    public void playingWithoutSourceMovesTheVideoToTheNewContainerAsItIs() {
        AssistPlayer.getInstance().play(container, new DataSource(videoUrl), "play_normal");
        idle(PREPARE_MS + 500);
        // Paused after preparation, so the move below must keep the paused state.
        AssistPlayer.getInstance().pause();

        // A null source with a new container moves the existing view: container is emptied,
        // otherContainer gets it, and the state and data source stay as they were.
        AssistPlayer.getInstance().play(otherContainer, null, "play_small");
        assertEquals(0, container.getChildCount());
        assertEquals(1, otherContainer.getChildCount());
        assertEquals(4, AssistPlayer.getInstance().getState());
        assertEquals(videoUrl, AssistPlayer.getInstance().getDataSource().getData());
    }

    private static View cover(Class<? extends BaseCover> type) {
        // Returns the view of the first receiver of the class, or throws naming the class.
        for (BaseReceiver receiver : AssistPlayer.getInstance().getReceiverGroup().getReceivers()) {
            if (type.isInstance(receiver)) {
                return ((BaseCover) receiver).getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // DOWN, then UP 50 ms later, both at (20, 20) inside the view and dispatched straight to
        // it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs tasks due in that span, which is
        // what fires the shadow's prepare delay and scheduled info.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
