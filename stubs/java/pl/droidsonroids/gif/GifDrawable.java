// Stand-in for android-gif-drawable's GifDrawable (its decoder is native code): shows the first
// frame of the image, decoded by the framework's BitmapFactory. The animation calls keep their
// meaning for a single frame that takes no time: start plays setLoopCount loops, each ending at
// once with onAnimationCompleted (loop count 0, "forever", never ends); stop, reset and seekTo
// act on that; recycle frees the frame.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GifDrawable extends BitmapDrawable implements Animatable {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new ArrayList<>();
    private final Runnable loopEnd = new Runnable() {
        @Override
        public void run() {
            int loopNumber = loopsDone++;
            if (loopCount != 0 && loopsDone >= loopCount) {
                running = false;
            } else {
                handler.post(this);
            }
            for (AnimationListener listener : new ArrayList<>(listeners)) {
                listener.onAnimationCompleted(loopNumber);
            }
        }
    };
    private int loopCount;
    private int loopsDone;
    private boolean running;
    private boolean recycled;

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, decode(res, id));
    }

    private static Bitmap decode(Resources res, int id) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        if (bitmap == null) {
            throw new IOException("cannot decode resource " + id);
        }
        return bitmap;
    }

    @Override
    public void start() {
        if (running || recycled) {
            return;
        }
        running = true;
        if (loopCount != 0) {
            handler.post(loopEnd);
        }
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacks(loopEnd);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Starts the animation over: the loops played so far are forgotten. */
    public void reset() {
        loopsDone = 0;
        handler.removeCallbacks(loopEnd);
        if (running && loopCount != 0) {
            handler.post(loopEnd);
        }
    }

    /** Every position is on the only frame, so the picture stays as it is. */
    public void seekTo(int position) {
        invalidateSelf();
    }

    /** How many loops start plays; 0 means forever. */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    /** A listener added again is still told once per loop. */
    public void addAnimationListener(AnimationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean removeAnimationListener(AnimationListener listener) {
        return listeners.remove(listener);
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        stop();
        recycled = true;
        getBitmap().recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!recycled) {
            super.draw(canvas);
        }
    }
}
