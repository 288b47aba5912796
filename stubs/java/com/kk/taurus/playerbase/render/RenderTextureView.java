// Stand-in for PlayerBase 3.3.x render.RenderTextureView: the TextureView the video is drawn into,
// sized by the aspect ratio asked for.
package com.kk.taurus.playerbase.render;

import android.content.Context;
import android.view.TextureView;

/**
 * Unlike the library's view, this stub registers no surface texture listener or render callback,
 * so nothing here hands a surface on.
 */
public class RenderTextureView extends TextureView implements IRender {

    private AspectRatio mAspectRatio = AspectRatio.AspectRatio_FIT_PARENT;
    private int mVideoWidth;
    private int mVideoHeight;

    public RenderTextureView(Context context) {
        super(context);
    }

    @Override
    public void updateAspectRatio(AspectRatio aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    public void updateVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mAspectRatio == AspectRatio.AspectRatio_FIT_PARENT && mVideoWidth > 0 && mVideoHeight > 0) {
            if (mVideoWidth * height > width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth;
            } else {
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
