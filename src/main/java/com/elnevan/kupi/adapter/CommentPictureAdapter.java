/*
 * Shows a list of picture or video paths as small rounded thumbnails, each with a delete control.
 * setPaths supplies the paths together with a single mode flag, and bindPicture loads each path
 * with Glide and shows the video icon only when the mode is not picture. Taps on the image and on
 * the delete control are reported through the base adapter's child-click listener.
 */
package com.elnevan.kupi.adapter;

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

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class CommentPictureAdapter extends BaseQuickAdapter {

    /**
     * One flag covers all rows; false shows the video icon on every thumbnail.
     */
    public boolean isPicture = true;

    public CommentPictureAdapter() {
        super(R.layout.item_comment_picture);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        String picture = (String) item;

        bindPicture(helper, picture);
    }

    protected void bindPicture(BaseViewHolder holder, String picture) {
        // Registers both views so the owner's item-child click listener receives their taps.
        holder.addOnClickListener(R.id.img);
        holder.addOnClickListener(R.id.img_delete);

        // Glide refuses to start a load for a destroyed activity, so the load is skipped then.
        if (!ActivityUtils.isActivityDestroyed(mContext)) {
            Glide.with(mContext)
                    .setDefaultRequestOptions(
                            new RequestOptions().centerCrop()
                    )
                    .asBitmap()
                    .load(picture)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(),
                            new RoundedCornersTransformation(ScreenUtils.dp2px(mContext, 2),
                                    0,
                                    RoundedCornersTransformation.CornerType.ALL))))
                    .into((ImageView)holder.getView(R.id.img));
        }
        if (isPicture) {
            holder.getView(R.id.ivVideo).setVisibility(View.GONE);
        } else
            holder.getView(R.id.ivVideo).setVisibility(View.VISIBLE);
    }

    /**
     * The mode is set before the new data, so the rows rebound by setNewData see it.
     */
    public void setPaths(List<String> pictures, boolean isPicture) {
        this.isPicture = isPicture;
        setNewData(pictures);
    }

}
