/*
 * Shows the pictures picked for a post as grid rows, with an optional trailing add row.
 * setPictures is the entry point. It stores the video-tag flag, copies the list, appends an extra
 * entry when there is room for more, and passes the result to setNewData. The adapter then calls
 * bindPicture for each row, which uses showAddButton and the row position to tell the add row from
 * a real picture. Both fields therefore have to be set before the data is bound.
 */
package com.elnevan.kupi.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.utils.ActivityUtils;
import com.elnevan.kupi.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class PublishPictureAdpter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * 是否隐藏视频标签
     */
    public boolean hideVideoIcon = true;
    /**
     * 是否显示 + 号按钮
     */
    public boolean showAddButton;

    public PublishPictureAdpter() {
        super(R.layout.item_publish_picture);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindPicture(helper, item);
    }

    protected void bindPicture(BaseViewHolder helper, String picture) {
        // Both clicks are registered on every row, the add row included, so the child-click
        // handler has to check the position to tell adding from viewing or deleting.
        helper.addOnClickListener(R.id.img);
        helper.addOnClickListener(R.id.img_delete);
        // Only the last row is the add row, and only while showAddButton is true. For example,
        // with 3 pictures and a cap of 9 the list holds 4 entries, and position 3 shows
        // publish_add with the delete and video tags hidden.
        if (showAddButton == true && helper.getLayoutPosition() == getData().size() - 1) {
            ((ImageView) helper.getView(R.id.img)).setImageResource(R.mipmap.publish_add);
            helper.getView(R.id.img_delete).setVisibility(View.GONE);
            helper.getView(R.id.ivVideo).setVisibility(View.GONE);
        } else {
            // The video tag is set in both branches for every picture row, so a recycled row never
            // keeps the other state.
            if (hideVideoIcon) {
                helper.getView(R.id.ivVideo).setVisibility(View.GONE);
            }else{
                helper.getView(R.id.ivVideo).setVisibility(View.VISIBLE);
            }
            helper.getView(R.id.img_delete).setVisibility(View.VISIBLE);

            // When ActivityUtils.isActivityDestroyed(mContext) is true, nothing is loaded and the
            // recycled view keeps its previous image.
            if (!ActivityUtils.isActivityDestroyed(mContext)) {
                Glide.with(mContext)
                        .setDefaultRequestOptions(new RequestOptions()
                                .centerCrop())
                        .asBitmap()
                        .load(picture)
                        .apply(RequestOptions.bitmapTransform(new MultiTransformation<Bitmap>(
                                new CenterCrop(),
                                new RoundedCornersTransformation(ScreenUtils.dp2px(mContext, 5.0F), 0, RoundedCornersTransformation.CornerType.ALL))))
                        .into((ImageView) helper.getView(R.id.img));
            }
        }
    }

    /**
     * 添加图片数据
     *
     * @param pictures          图片数据
     * @param maxPictureQuantity 最大图片数量
     * @param hideVideoIcon     是否隐藏视频标签
     */
    public void setPictures(ArrayList<String> pictures, int maxPictureQuantity, boolean hideVideoIcon) {
        this.hideVideoIcon = hideVideoIcon;
        List<String> finalPictures = new ArrayList<>(pictures);
        // At or above the cap, e.g. 9 of 9, no add row is appended and showAddButton becomes
        // false.
        if (pictures.size() < maxPictureQuantity) {
            showAddButton = true;
            // This entry only marks the extra slot. bindPicture never loads it, because it picks
            // the add row by position, not by value.
            finalPictures.add("1");
        } else {
            showAddButton = false;
        }
        setNewData(finalPictures);
    }
}
