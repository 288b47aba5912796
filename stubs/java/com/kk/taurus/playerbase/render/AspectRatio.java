// Stand-in for PlayerBase 3.3.x render.AspectRatio: how the video fills its render view.
package com.kk.taurus.playerbase.render;

public enum AspectRatio {
    /** Stretched over the whole container. */
    AspectRatio_FILL_PARENT,
    /** Kept at the video's ratio, as large as fits in the container. */
    AspectRatio_FIT_PARENT
}
