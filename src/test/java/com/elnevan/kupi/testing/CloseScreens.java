package com.elnevan.kupi.testing;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.elnevan.kupi.video.play.AssistPlayer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support (@Rule): at the end of a test, lets the app's calls still on their way come back,
 * then closes every screen the test started (destroyed, newest first) and stops the shared video
 * player, so that nothing of one test runs into the next (the player and the calls' main-thread
 * handler outlive a test).
 */
public class CloseScreens extends ExternalResource {

    private static final long TIMEOUT_MS = 10_000;

    private final List<Activity> started = new ArrayList<>();
    private final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            started.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    @Override
    protected void before() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker);
    }

    @Override
    protected void after() {
        settleCalls();
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = ReflectionHelpers.getField(Shadow.extract(started.get(i)), "controller");
            if (controller != null) {
                controller.close();
            }
        }
        AssistPlayer.getInstance().destroy();
        settleCalls();
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(tracker);
    }

    /**
     * Idles the main looper until no HTTP call is running (OkHttp names its thread after the call's
     * URL while the call runs and delivers it; an open web socket is no call) and nothing more is
     * posted for now.
     */
    private static void settleCalls() {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            while (callRunning() && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (callRunning() && System.currentTimeMillis() < end);
    }

    private static boolean callRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey().getName().startsWith("OkHttp http") && !readsWebSocket(thread.getValue())) {
                return true;
            }
        }
        return false;
    }

    /** An open web socket reads its messages on the thread of the call that opened it, for as long as it is open. */
    private static boolean readsWebSocket(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            if (frame.getClassName().startsWith("okhttp3.internal.ws.")) {
                return true;
            }
        }
        return false;
    }
}
