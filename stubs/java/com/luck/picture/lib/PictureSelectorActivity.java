// Stand-in for PictureSelector 2.x's picker screen: lists the device's pictures and/or videos
// (those MediaStore knows and the files under the external Pictures, DCIM and Movies folders),
// lets the user tick up to maxSelectNum of one kind, and returns them as LocalMedia in the
// result that PictureSelector.obtainMultipleResult reads.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Shows the media as a one-column list of rows, each with a thumbnail and a check box, and has no
 * camera entry, folder switch or preview; the library's picker shows a thumbnail grid with all
 * three.
 */
public class PictureSelectorActivity extends Activity {

    static final String EXTRA_THEME = "picture.theme";
    static final String EXTRA_MIME_TYPE = "picture.mime_type";
    static final String EXTRA_COMPRESS = "picture.compress";
    static final String EXTRA_GIF = "picture.gif";
    static final String EXTRA_SELECT_NODATA = "picture.select_nodata";
    static final String EXTRA_MAX_SELECT = "picture.max_select";
    static final String EXTRA_VIDEO_MAX_SECOND = "picture.video_max_second";
    static final String EXTRA_VIDEO_MIN_SECOND = "picture.video_min_second";
    static final String EXTRA_SELECTION = "picture.selection";
    static final String EXTRA_RESULT = "picture.result";

    private static final int MAX_COMPRESSED_SIDE = 1280;

    /** The media listed: path, MIME type, duration in ms (0 when unknown). */
    private final List<String> paths = new ArrayList<>();
    private final List<String> types = new ArrayList<>();
    private final List<Long> durations = new ArrayList<>();
    /** Ticked paths, in the order they were ticked. */
    private final List<String> checked = new ArrayList<>();

    private int maxSelectNum;
    private boolean compress;
    private boolean selectNodata;
    private TextView titleView;
    private Button doneButton;
    private BaseAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        int mimeType = getIntent().getIntExtra(EXTRA_MIME_TYPE, PictureMimeType.ofAll());
        maxSelectNum = getIntent().getIntExtra(EXTRA_MAX_SELECT, 9);
        compress = getIntent().getBooleanExtra(EXTRA_COMPRESS, false);
        selectNodata = getIntent().getBooleanExtra(EXTRA_SELECT_NODATA, false);
        loadMedia(mimeType != PictureMimeType.ofVideo(), mimeType != PictureMimeType.ofImage(),
                getIntent().getBooleanExtra(EXTRA_GIF, false),
                getIntent().getIntExtra(EXTRA_VIDEO_MIN_SECOND, 0),
                getIntent().getIntExtra(EXTRA_VIDEO_MAX_SECOND, 0));
        @SuppressWarnings("unchecked")
        List<LocalMedia> selection = (List<LocalMedia>) getIntent().getSerializableExtra(EXTRA_SELECTION);
        if (selection != null) {
            for (LocalMedia media : selection) {
                if (paths.contains(media.getPath()) && checked.size() < maxSelectNum) {
                    checked.add(media.getPath());
                }
            }
        }
        setContentView(buildContent());
        refresh();
    }

    // ---- the media on the device ----

    private void loadMedia(boolean images, boolean videos, boolean gif, int videoMinSecond, int videoMaxSecond) {
        if (images) {
            addFromStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
        }
        if (videos) {
            addFromStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
        }
        // Files MediaStore has not indexed (or all, where it answers nothing) come from the folders.
        List<File> files = new ArrayList<>();
        // The library lists only what MediaStore reports, so a file that only this folder walk
        // finds shows up here but would not show up there.
        for (String dir : Arrays.asList(Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM,
                Environment.DIRECTORY_MOVIES)) {
            collectFiles(Environment.getExternalStoragePublicDirectory(dir), files);
        }
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            if (!paths.contains(file.getAbsolutePath())) {
                paths.add(file.getAbsolutePath());
                types.add(typeOf(file.getName()));
                durations.add(0L);
            }
        }
        for (int i = paths.size() - 1; i >= 0; i--) {
            boolean video = types.get(i).startsWith("video");
            long duration = durations.get(i);
            boolean keep = video
                    ? videos && (duration <= 0 || (duration >= videoMinSecond * 1000L
                            && (videoMaxSecond <= 0 || duration <= videoMaxSecond * 1000L)))
                    : images && (gif || !PictureMimeType.isImageGif(types.get(i)));
            if (!keep) {
                paths.remove(i);
                types.remove(i);
                durations.remove(i);
            }
        }
    }

    /** Adds what MediaStore lists; nothing when it gives no answer (no provider, or no permission). */
    private void addFromStore(Uri uri, boolean video) {
        String[] columns = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE};
        try (Cursor cursor = getContentResolver().query(uri, columns, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                String type = cursor.getString(1);
                if (path != null && type != null && new File(path).isFile()) {
                    paths.add(path);
                    types.add(type);
                    durations.add(video ? cursor.getLong(2) : 0L);
                }
            }
        } catch (RuntimeException e) {
            // MediaStore unreadable: the folders are still listed.
        }
    }

    private static void collectFiles(File dir, List<File> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collectFiles(file, out);
            } else if (typeOf(file.getName()) != null) {
                out.add(file);
            }
        }
    }

    private static String typeOf(String name) {
        switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "mp4":
                return "video/mp4";
            case "3gp":
                return "video/3gpp";
            case "webm":
                return "video/webm";
            default:
                return null;
        }
    }

    // ---- the screen ----

    private View buildContent() {
        int padding = dp(12);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, padding / 2, padding, padding / 2);
        titleView = new TextView(this);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        doneButton = new Button(this);
        doneButton.setText("完成");
        doneButton.setOnClickListener(v -> finishWithResult());
        bar.addView(doneButton);
        root.addView(bar);

        ListView list = new ListView(this);
        listAdapter = new MediaAdapter();
        list.setAdapter(listAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> toggle(position));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        TextView empty = new TextView(this);
        empty.setText("没有可选的图片或视频");
        empty.setGravity(Gravity.CENTER);
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        list.setEmptyView(empty);
        return root;
    }

    /** Ticks or unticks the item; a new tick must keep within maxSelectNum and to one kind. */
    private void toggle(int position) {
        String path = paths.get(position);
        if (checked.remove(path)) {
            refresh();
            return;
        }
        if (checked.size() >= maxSelectNum) {
            Toast.makeText(this, "最多选择" + maxSelectNum + "个", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!checked.isEmpty() && isVideo(checked.get(0)) != isVideo(path)) {
            Toast.makeText(this, "不能同时选择图片和视频", Toast.LENGTH_SHORT).show();
            return;
        }
        checked.add(path);
        refresh();
    }

    private boolean isVideo(String path) {
        return types.get(paths.indexOf(path)).startsWith("video");
    }

    private void refresh() {
        titleView.setText("已选 " + checked.size() + "/" + maxSelectNum);
        doneButton.setEnabled(!checked.isEmpty() || selectNodata);
        listAdapter.notifyDataSetChanged();
    }

    private void finishWithResult() {
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (String path : checked) {
            String type = types.get(paths.indexOf(path));
            boolean picture = !type.startsWith("video") && !PictureMimeType.isImageGif(type);
            result.add(new LocalMedia(path, compress && picture ? compressed(path) : null, type));
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result));
        finish();
    }

    /** A JPEG copy no larger than MAX_COMPRESSED_SIDE in the cache; the original if that fails. */
    private String compressed(String path) {
        // The copy is made by doubling the sample size until the longer side is at most 1280 and
        // then writing a JPEG at quality 80; the library compresses with its own Luban-based
        // compressor instead, so the size and name of the copy differ.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_COMPRESSED_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File dir = new File(getCacheDir(), "picture_compress");
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return path;
        } finally {
            bitmap.recycle();
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class MediaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(PictureSelectorActivity.this);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dp(12), dp(6), dp(12), dp(6));
                ImageView thumb = new ImageView(PictureSelectorActivity.this);
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(thumb, new LinearLayout.LayoutParams(dp(64), dp(64)));
                CheckBox check = new CheckBox(PictureSelectorActivity.this);
                check.setClickable(false);
                check.setFocusable(false);
                row.addView(check, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            String path = paths.get(position);
            Glide.with(PictureSelectorActivity.this).load(path).into((ImageView) row.getChildAt(0));
            CheckBox check = (CheckBox) row.getChildAt(1);
            check.setText(new File(path).getName() + (types.get(position).startsWith("video") ? "（视频）" : ""));
            check.setChecked(checked.contains(path));
            return row;
        }
    }
}
