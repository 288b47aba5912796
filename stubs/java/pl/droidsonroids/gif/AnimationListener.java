// Stand-in for android-gif-drawable's AnimationListener: told each time a loop of the animation
// ends, with the 0-based number of that loop.
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
