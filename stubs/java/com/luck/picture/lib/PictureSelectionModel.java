// Stand-in for PictureSelector 2.x PictureSelectionModel: the picker's settings, then forResult
// opens the stand-in picker (PictureSelectorActivity); openExternalPreview shows pictures.
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {

    private final PictureSelector selector;
    private final int mimeType;
    private int themeId;
    private boolean compress;
    private boolean gif;
    private boolean selectNodata;
    private int maxSelectNum = 9;
    private int videoMaxSecond;
    private int videoMinSecond;
    private ArrayList<LocalMedia> selection = new ArrayList<>();

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel theme(int themeStyleId) {
        themeId = themeStyleId;
        return this;
    }

    /** Pictures other than GIFs come back with a smaller JPEG copy as their compress path. */
    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    /** The stand-in picker has no camera entry, so this changes nothing. */
    public PictureSelectionModel isCamera(boolean camera) {
        return this;
    }

    /** Whether GIFs are listed. */
    public PictureSelectionModel isGif(boolean gif) {
        this.gif = gif;
        return this;
    }

    /** Media shown as already ticked when the picker opens. */
    public PictureSelectionModel selectionMedia(List<LocalMedia> selection) {
        this.selection = selection == null ? new ArrayList<LocalMedia>() : new ArrayList<>(selection);
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /** Longer videos are not listed (0: no limit). */
    public PictureSelectionModel videoMaxSecond(int videoMaxSecond) {
        this.videoMaxSecond = videoMaxSecond;
        return this;
    }

    /** Shorter videos are not listed (0: no limit). */
    public PictureSelectionModel videoMinSecond(int videoMinSecond) {
        this.videoMinSecond = videoMinSecond;
        return this;
    }

    /** Whether the picker can be confirmed with nothing ticked (an empty result). */
    public PictureSelectionModel isSelectNodata(boolean selectNodata) {
        this.selectNodata = selectNodata;
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(selector.getActivity(), PictureSelectorActivity.class)
                .putExtra(PictureSelectorActivity.EXTRA_THEME, themeId)
                .putExtra(PictureSelectorActivity.EXTRA_MIME_TYPE, mimeType)
                .putExtra(PictureSelectorActivity.EXTRA_COMPRESS, compress)
                .putExtra(PictureSelectorActivity.EXTRA_GIF, gif)
                .putExtra(PictureSelectorActivity.EXTRA_SELECT_NODATA, selectNodata)
                .putExtra(PictureSelectorActivity.EXTRA_MAX_SELECT, maxSelectNum)
                .putExtra(PictureSelectorActivity.EXTRA_VIDEO_MAX_SECOND, videoMaxSecond)
                .putExtra(PictureSelectorActivity.EXTRA_VIDEO_MIN_SECOND, videoMinSecond)
                .putExtra(PictureSelectorActivity.EXTRA_SELECTION, selection);
        selector.startActivityForResult(intent, requestCode);
    }

    /** Shows the media's pictures, starting at position. */
    public void openExternalPreview(int position, List<LocalMedia> medias) {
        ArrayList<String> paths = new ArrayList<>();
        for (LocalMedia media : medias) {
            paths.add(media.getPath());
        }
        selector.getActivity().startActivity(
                PictureExternalPreviewActivity.imagesIntent(selector.getActivity(), themeId, paths, position));
    }
}
