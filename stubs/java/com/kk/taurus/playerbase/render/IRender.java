// Stand-in for PlayerBase 3.3.x render.IRender: the view the video is drawn into.
package com.kk.taurus.playerbase.render;

public interface IRender {

    void updateAspectRatio(AspectRatio aspectRatio);
}
