/*
 * A bottom dialog with an edit box, send, picture and video buttons, and a strip of thumbnails. It
 * picks no media itself: each tap goes to the callback, the host then calls setImages or setVideo
 * to show what was chosen, and clearInput after a send. selectedMedia is the list handed to each
 * picker and preview call, so it carries the choice from one round to the next.
 */
package com.elnevan.kupi.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.CommentBean;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部评论输入框：文字 + 图片或视频。
 * 发送、选图、选视频、预览已选的图片或视频都交给 InputCallback。
 */
public class InputDialog extends Dialog implements View.OnClickListener {

    private final EditText inputEdit;
    private final LinearLayout mediaLayout;
    private final String defaultHint;
    /**
     * setImages and setVideo assign the caller's list here rather than a copy; clearInput swaps in
     * a new empty list.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    private InputCallback inputCallback;

    public InputDialog(Activity activity) {
        super(activity, R.style.CommonDialog2);
        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_input_dialog, null);
        setContentView(layout);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The keyboard is asked to open with the dialog, and the window resizes above it so the
        // input row stays visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        inputEdit = layout.findViewById(R.id.et_input);
        mediaLayout = layout.findViewById(R.id.ll_media);
        // The layout's hint is saved once so that setReplyComment with a null comment can put it
        // back after a reply hint replaced it. A layout without a hint restores an empty one.
        defaultHint = inputEdit.getHint() == null ? "" : inputEdit.getHint().toString();
        layout.findViewById(R.id.tv_send).setOnClickListener(this);
        layout.findViewById(R.id.iv_picture).setOnClickListener(this);
        layout.findViewById(R.id.iv_video).setOnClickListener(this);
    }

    public void setInputCallback(InputCallback inputCallback) {
        this.inputCallback = inputCallback;
    }

    /**
     * 回复对象：为 null 时评论帖子本身，输入框显示默认提示；否则提示 "replyHint 昵称"
     */
    public void setReplyComment(CommentBean comment, String replyHint) {
        if (comment == null) {
            inputEdit.setHint(defaultHint);
        } else {
            // With replyHint "Reply" and nickname "abc" the hint reads "Reply abc"; an empty or
            // null nickname leaves just replyHint.
            inputEdit.setHint(TextUtils.isEmpty(comment.getUserNickname())
                    ? replyHint : replyHint + " " + comment.getUserNickname());
        }
    }

    /**
     * 显示已选的图片，点击某张预览
     */
    public void setImages(List<String> paths, List<LocalMedia> media) {
        selectedMedia = media;
        mediaLayout.removeAllViews();
        // The thumbnail at index i opens index i of media in the preview, so callers pass paths
        // and media in the same order. An empty paths list hides the strip.
        for (int i = 0; i < paths.size(); i++) {
            // The loop index is copied to a final local so each thumbnail's listener keeps its own
            // position.
            final int position = i;
            addThumbnail(paths.get(i), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (inputCallback != null) {
                        // selectedMedia is read at tap time, so a later setImages or clearInput
                        // changes which list the preview gets, while the position stays fixed.
                        inputCallback.onPreviewMedia(position, selectedMedia);
                    }
                }
            });
        }
        mediaLayout.setVisibility(paths.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示已选的视频，点击播放
     */
    public void setVideo(List<String> paths, List<LocalMedia> media, final String videoPath) {
        selectedMedia = media;
        mediaLayout.removeAllViews();
        // Only videoPath becomes a thumbnail; an empty or null path clears the strip and hides it.
        if (!TextUtils.isEmpty(videoPath)) {
            addThumbnail(videoPath, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (inputCallback != null) {
                        inputCallback.onPreviewVideo(videoPath);
                    }
                }
            });
        }
        mediaLayout.setVisibility(TextUtils.isEmpty(videoPath) ? View.GONE : View.VISIBLE);
    }

    private void addThumbnail(String path, View.OnClickListener listener) {
        // 60 dp in pixels; at density 3 that is a 180 px square with a 30 px right gap (size / 6).
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getContext().getResources().getDisplayMetrics());
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.rightMargin = size / 6;
        mediaLayout.addView(imageView, lp);
        imageView.setOnClickListener(listener);
        Glide.with(getContext()).load(path).into(imageView);
    }

    /**
     * 发送成功后清空文字和已选的图片、视频
     */
    public void clearInput() {
        inputEdit.setText("");
        selectedMedia = new ArrayList<>();
        mediaLayout.removeAllViews();
        mediaLayout.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        super.show();
        // Focus is requested once the window is showing, so with the soft input mode set above the
        // keyboard opens on the edit box.
        inputEdit.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // With no callback set, taps on all three buttons do nothing.
        if (inputCallback == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_send:
                // The text is trimmed before it is handed over, so input of only spaces arrives as
                // an empty string; checking for empty content is left to the callback.
                inputCallback.onPublish(inputEdit.getText().toString().trim());
                break;
            case R.id.iv_picture:
                inputCallback.onAddImage(selectedMedia);
                break;
            case R.id.iv_video:
                inputCallback.onAddVideo(selectedMedia);
                break;
            default:
                break;
        }
    }

    public interface InputCallback {
        /** 发送 */
        void onPublish(String content);

        /** 选择图片 */
        void onAddImage(List<LocalMedia> selectedMedia);

        /** 选择视频 */
        void onAddVideo(List<LocalMedia> selectedMedia);

        /** 预览已选的第 position 张图片 */
        void onPreviewMedia(int position, List<LocalMedia> selectedMedia);

        /** 播放已选的视频 */
        void onPreviewVideo(String path);
    }
}
