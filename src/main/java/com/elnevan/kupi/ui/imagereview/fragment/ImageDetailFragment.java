/*
 * Shows one picture, read in onCreate from the serialized argument that newInstance stores, so
 * fragments must be made through newInstance. onCreateView asks isLongImage which layout to use.
 * The long path downloads the picture as a file through Glide and feeds its path to the
 * subsampling view; the other path loads a drawable into the PhotoView. Each path hides its
 * loading indicator once the resource is ready, and both views share one click listener.
 */
package com.elnevan.kupi.ui.imagereview.fragment;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.video.utils.PUtil;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

/**
 * One picture of the image review screen: a long picture (taller than the screen at its width) in
 * the subsampling view, decoded from the downloaded file; any other in a zoomable PhotoView. A tap
 * closes the screen the way back does.
 */
public class ImageDetailFragment extends Fragment {

    private FeedListBean.ImageInfo imageInfo;

    public static ImageDetailFragment newInstance(FeedListBean.ImageInfo imageInfo) {
        Bundle args = new Bundle();
        args.putSerializable("image_info", imageInfo);
        ImageDetailFragment fragment = new ImageDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must hold the key written by newInstance.
        imageInfo = (FeedListBean.ImageInfo) getArguments().getSerializable("image_info");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        };
        if (isLongImage()) {
            final View layout = inflater.inflate(R.layout.long_image, container, false);
            final SubsamplingScaleImageView longImageView = layout.findViewById(R.id.iv_long_image);
            // The file route lets the subsampling view decode the picture in tiles rather than as
            // one full bitmap.
            Glide.with(this).asFile().load(imageInfo.getUrl()).into(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                    // Starts at scale 1, centered at (0, 0) with no rotation, then hides both the
                    // loading indicator and the default placeholder.
                    longImageView.setImage(ImageSource.uri(resource.getAbsolutePath()), new ImageViewState(1, new PointF(0, 0), 0));
                    layout.findViewById(R.id.loading_view_loading).setVisibility(View.GONE);
                    layout.findViewById(R.id.long_default).setVisibility(View.GONE);
                }
            });
            longImageView.setOnClickListener(closeListener);
            return layout;
        }
        final View layout = inflater.inflate(R.layout.photo_view, container, false);
        final PhotoView photoView = layout.findViewById(R.id.iv_photo_view);
        // This path shows no thumbnail; the PhotoView fills in once Glide delivers the drawable.
        layout.findViewById(R.id.iv_photo_view_thumbnail).setVisibility(View.GONE);
        Glide.with(this).load(imageInfo.getUrl()).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                photoView.setImageDrawable(resource);
                layout.findViewById(R.id.loading_view_loading).setVisibility(View.GONE);
            }
        });
        photoView.setOnClickListener(closeListener);
        return layout;
    }

    private boolean isLongImage() {
        // A missing size (0) counts as not long, which also keeps the division below from dividing
        // by zero.
        if (imageInfo.getWidth() == 0 || imageInfo.getHeight() == 0) {
            return false;
        }
        // Compares the picture's height, scaled to the screen width less 12dp, against the screen
        // height, in integer math. Example: a 1080 px width with 12dp at 36 px gives 1044. A 1000
        // x 3000 picture then scales to 1044 * 3000 / 1000 = 3132, above a 1920 screen, so it is
        // long. A 1000 x 1500 picture gives 1566 and is not.
        int width = PUtil.getScreenWidth(getContext()) - PUtil.dip2px(getContext(), 12);
        return width * imageInfo.getHeight() / imageInfo.getWidth() > PUtil.getScreenHeight(getContext());
    }

    /**
     * Implemented by the screen that hosts the pages.
     */
    public interface OnLoadListener {
    }
}
