// Stand-in for PictureSelector 2.x's external preview screens: a plain viewer that pages through
// pictures (openExternalPreview; a tap closes it) or plays one video file (externalPictureVideo).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class PictureExternalPreviewActivity extends Activity {

    private static final String EXTRA_THEME = "preview.theme";
    private static final String EXTRA_PATHS = "preview.paths";
    private static final String EXTRA_POSITION = "preview.position";
    private static final String EXTRA_VIDEO = "preview.video";

    static Intent imagesIntent(Context context, int theme, ArrayList<String> paths, int position) {
        return new Intent(context, PictureExternalPreviewActivity.class)
                .putExtra(EXTRA_THEME, theme)
                .putStringArrayListExtra(EXTRA_PATHS, paths)
                .putExtra(EXTRA_POSITION, position);
    }

    static Intent videoIntent(Context context, String path) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        return new Intent(context, PictureExternalPreviewActivity.class)
                .putStringArrayListExtra(EXTRA_PATHS, paths)
                .putExtra(EXTRA_VIDEO, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        final List<String> paths = getIntent().getStringArrayListExtra(EXTRA_PATHS);
        if (paths == null || paths.isEmpty()) {
            finish();
            return;
        }
        if (getIntent().getBooleanExtra(EXTRA_VIDEO, false)) {
            FrameLayout root = new FrameLayout(this);
            root.setBackgroundColor(Color.BLACK);
            VideoView videoView = new VideoView(this);
            root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            setContentView(root);
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoPath(paths.get(0));
            videoView.start();
            return;
        }
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A plain ImageView, so the pictures here cannot be zoomed, unlike the library's
                // preview, which shows them in zoomable views.
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(v -> finish());
                Glide.with(PictureExternalPreviewActivity.this).load(paths.get(position)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(pager);
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
    }
}
