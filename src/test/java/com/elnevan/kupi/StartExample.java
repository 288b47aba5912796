/*
 * Walks the app's start path under Robolectric: it starts TestServer, launches SplashActivity, and
 * advances the main looper until the splash starts the next screen. That Intent builds
 * HomeNewActivity, and the test waits until the current feed tab has loaded posts. It then prints
 * the splash texts, bottom bar, tab titles and first posts, and draws the home window into a PNG.
 * NATIVE graphics mode is what lets screen.draw produce real pixels.
 */
package com.elnevan.kupi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.testing.TestServer;
import com.elnevan.kupi.ui.home.HomeNewActivity;
import com.elnevan.kupi.ui.home.fragment.home.HomeFragment;
import com.elnevan.kupi.ui.home.fragment.home.HomeListFragment;
import com.elnevan.kupi.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.elnevan.kupi.testing.TestServer.await;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the stand-in server, then the app launched the way a user launches it (SplashActivity),
 * followed to the home screen; prints what that screen shows and saves it to target/start-home.png.
 * Run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        TestServer.start();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("splash shows:" + texts(splash.findViewById(R.id.rlTop)));
        // First launch: no cached start config, so the splash shows its own picture for 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The Intent the splash fired is reused so the home screen gets the same extras as in a
        // real launch.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash opened: " + next.getComponent().getClassName());

        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class, next).setup().get();
        HomeFragment feed = home.homeFragment;
        // The adapter and its current page are created asynchronously, so their existence is
        // polled for before the cast on the next line.
        await(() -> feed.adapter != null && feed.adapter.getCurrentFragment() != null);
        HomeListFragment list = (HomeListFragment) feed.adapter.getCurrentFragment();
        // More than three items are needed because posts 1 to 3 are printed below, and a non-null
        // id on item 1 shows the server data has arrived.
        await(() -> list.getFeedAdapter().getItemCount() > 3 && list.getFeedAdapter().getFeedItem(1).getId() != null);
        // Advances the main looper one more second so that work posted after loading runs before
        // the views are read and drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("bottom bar: " + texts(home.findViewById(R.id.ll_tab_bar)).trim());
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < feed.adapter.getCount(); i++) {
            tabs.append(" ").append(feed.adapter.getPageTitle(i));
        }
        System.out.println("feed tabs:" + tabs);
        for (int i = 1; i <= 3; i++) {
            FeedListBean post = list.getFeedAdapter().getFeedItem(i);
            System.out.println("post " + post.getId() + " by " + post.getUserInfo().getNickname() + ": " + post.getContent());
        }

        View screen = home.getWindow().getDecorView();
        // The bitmap takes the decor view's measured size. With w360dp-h640dp at xhdpi (2x) that
        // is 720×1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-home.png");
        // The relative path resolves against the working directory, and the target folder must
        // already exist for the stream to open.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /** The texts shown in the view and its children, in order. */
    private static String texts(View view) {
        // A hidden or gone view contributes nothing, and neither do its children, so only what is
        // shown is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // A TextView is a leaf here. Each text gets a leading space, so "A" and "B" join as "
            // A B".
            return " " + ((TextView) view).getText();
        }
        StringBuilder texts = new StringBuilder();
        // The instanceof test in the loop condition makes a non-group, non-text view end with an
        // empty string. Children are visited depth-first in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
