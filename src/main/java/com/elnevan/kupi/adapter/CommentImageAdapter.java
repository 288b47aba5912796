/*
 * Shows a comment's attached images, or one video cover when there are no images, in a
 * RecyclerView that the adapter sizes and configures itself. The constructor picks a span count
 * from the item count and sets the RecyclerView width to fit that many cells plus spacing. It then
 * installs a GridLayoutManager and a spacing decoration, registers the click handler and loads the
 * rows. Each row goes through convert into bindImage, which sizes the cell from the media's aspect
 * ratio or the grid size and starts a Glide load. hasImages is set once in the constructor and
 * decides, in both clicks and binding, whether rows are images or the single video.
 */
package com.elnevan.kupi.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.widget.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CommentImageAdapter extends BaseQuickAdapter {

    /**
     * Only the first element is read, both when binding the video row and when it is clicked.
     */
    private List<FeedListBean.VideoInfo> videoInfos;
    /**
     * When true, a lone image or the video cell is forced to a gridImageSize square. It is read at
     * bind time, so setSquare affects only rows bound afterwards.
     */
    private boolean square;
    /**
     * True only when the constructor received a non-null, non-empty image list.
     */
    private boolean hasImages;
    /**
     * Pixel sizes computed once in the constructor from dp values and the screen width.
     */
    private int singleImageSize;
    private int longImageSize;
    private int gridImageSize;
    private int gridSpacing;

    public CommentImageAdapter(RecyclerView recyclerView, List<FeedListBean.ImageInfo> images, List<FeedListBean.VideoInfo> videoInfos, boolean square) {
        super(R.layout.item_comment_image);

        this.videoInfos = videoInfos;
        this.square = square;
        int itemCount;
        if (images != null && images.size() > 0) {
            hasImages = true;
            itemCount = images.size();
        } else {
            // Without images the layout is sized from the number of videos.
            itemCount = videoInfos.size();
        }

        singleImageSize = ScreenUtils.dp2px(recyclerView.getContext(), 126);

        // Ten percent taller than a single image, truncated to int; at density 2, 126dp is 252 px,
        // and 252 * 1.1 gives 277.
        longImageSize = (int) (singleImageSize * 1.1);

        int spanCount = 2;
        if (square) {
            int widthScreen = ScreenUtils.getScreenWidth(recyclerView.getContext());
            // The screen width minus 160dp, split into three columns. Example at density 3 on a
            // 1080 px screen: (1080 - 480) / 3 = 200, and 73dp is 219, so gridImageSize is capped
            // at 200.
            int itemWidth = (widthScreen - ScreenUtils.dp2px(recyclerView.getContext(), 80f * 2)) / 3;

            gridImageSize = ScreenUtils.dp2px(recyclerView.getContext(), 73);
            if (gridImageSize > itemWidth) {
                gridImageSize = itemWidth;
            }
        } else {
            gridImageSize = ScreenUtils.dp2px(recyclerView.getContext(), 73);
        }

        gridSpacing = ScreenUtils.dp2px(recyclerView.getContext(), 2);

        // One item uses a single column at singleImageSize width. Two or four items use two
        // columns, so four form a 2x2 block. Any other count uses three columns; for example, five
        // items with a 200 px cell and 6 px spacing give 3*200 + 2*6 = 612 px.
        if (itemCount == 1) {
            spanCount = 1;
            recyclerView.getLayoutParams().width = singleImageSize;
        } else if (itemCount == 2 || itemCount == 4) {
            spanCount = 2;
            recyclerView.getLayoutParams().width = gridImageSize * 2 + gridSpacing * 1;
        } else {
            spanCount = 3;
            recyclerView.getLayoutParams().width = gridImageSize * 3 + gridSpacing * 2;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), spanCount));
        // Keeps the grid from scrolling on its own, so it scrolls with its parent.
        recyclerView.setNestedScrollingEnabled(false);
        int space = ScreenUtils.dp2px(recyclerView.getContext(), 2);
        // Existing decorations are removed before one is added, so configuring the same
        // RecyclerView again does not stack spacing.
        if (recyclerView.getItemDecorationCount() > 0) {
            for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
                recyclerView.removeItemDecorationAt(i);
            }
        }
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, space, false));

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In image mode the preview opens at the tapped position with the whole data list.
                // In video mode every tap opens the first video.
                if (hasImages) {
                    PageJumpIn.jumpToImagePreview(mContext, position, (ArrayList<FeedListBean.ImageInfo>) getData(), null, null);
                } else {
                    PageJumpIn.toVerticalVideo(mContext, videoInfos.get(0));
                }
            }

        });
        if (hasImages)
            setNewData(images);
        else {
            // a single placeholder item stands for the video
            ArrayList<FeedListBean.ImageInfo> imageInfos = new ArrayList<>();
            imageInfos.add(new FeedListBean.ImageInfo());
            setNewData(imageInfos);
        }
    }

    /**
     * Sets visibility and cell size for one row, then builds and starts a Glide request for the
     * image thumbnail or the video cover.
     */
    protected void bindImage(BaseViewHolder holder, FeedListBean.ImageInfo image) {
        RequestBuilder requestBuilder;
        String url;
        if (hasImages) {
            // Both overlays are hidden first because holders are recycled and may still show a
            // previous row's state.
            holder.getView(R.id.ivVideo).setVisibility(View.GONE);
            holder.getView(R.id.tvTag).setVisibility(View.GONE);
            if (getData().size() == 1) {
                // A missing width or height falls back to a singleImageSize square.
                if (image.getWidth() == 0 || image.getHeight() == 0) {
                    holder.getView(R.id.rl).getLayoutParams().height = singleImageSize;
                    holder.getView(R.id.rl).getLayoutParams().width = singleImageSize;
                } else {
                    // Height over width picks the case. At 600x2400 the ratio is 4, so the cell is
                    // longImageSize tall and a third as wide, and the tag is shown. At 600x900 the
                    // ratio is 1.5, giving 277 tall and 277*600/900 = 184 wide. At 1000x500 the
                    // ratio is 0.5, giving 252 wide and 252*500/1000 = 126 tall.
                    double rateH = (double) image.getHeight() / (double) image.getWidth();
                    if (rateH > 1.1) {
                        if (rateH > 3) {
                            holder.getView(R.id.rl).getLayoutParams().height = longImageSize;
                            holder.getView(R.id.rl).getLayoutParams().width = longImageSize / 3;
                            holder.getView(R.id.tvTag).setVisibility(View.VISIBLE);
                            holder.setText(R.id.tvTag, "长图");
                        } else {
                            holder.getView(R.id.rl).getLayoutParams().height = longImageSize;
                            holder.getView(R.id.rl).getLayoutParams().width = longImageSize * image.getWidth() / image.getHeight();
                        }
                    } else {
                        holder.getView(R.id.rl).getLayoutParams().height = singleImageSize * image.getHeight() / image.getWidth();
                        holder.getView(R.id.rl).getLayoutParams().width = singleImageSize;
                    }
                }

                // Square mode overrides the ratio-based size computed above.
                if (square) {
                    holder.getView(R.id.rl).getLayoutParams().height = gridImageSize;
                    holder.getView(R.id.rl).getLayoutParams().width = gridImageSize;
                }
            } else {
                // With several images every cell is a fixed gridImageSize square.
                holder.getView(R.id.rl).getLayoutParams().height = gridImageSize;
                holder.getView(R.id.rl).getLayoutParams().width = gridImageSize;
            }

            // This runs after sizing, so for a .gif URL it replaces the long-image tag text.
            if (!TextUtils.isEmpty(image.getUrl()) && image.getUrl().endsWith(".gif")) {
                holder.getView(R.id.tvTag).setVisibility(View.VISIBLE);
                holder.setText(R.id.tvTag, "GIF");
            }

            // The thumbnail, not the full URL, is loaded, and asBitmap decodes a still frame, so
            // GIFs do not animate here.
            requestBuilder = Glide.with(mContext).setDefaultRequestOptions(
                    new RequestOptions()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.mipmap.default_icon)
                            .placeholder(R.mipmap.default_icon)
            )
                    .asBitmap()
                    .load(image.getThumbnail());
        } else {
            holder.getView(R.id.ivVideo).setVisibility(View.VISIBLE);
            holder.getView(R.id.tvTag).setVisibility(View.GONE);
            // The single video row always binds the first video, whatever its position.
            FeedListBean.VideoInfo videoInfo = videoInfos.get(0);
            if (videoInfo != null) {
                // Same sizing rules as a lone image, but without the extra-long case or its tag.
                if (videoInfo.getWidth() == 0 || videoInfo.getHeight() == 0) {
                    holder.getView(R.id.rl).getLayoutParams().height = singleImageSize;
                    holder.getView(R.id.rl).getLayoutParams().width = singleImageSize;
                } else {
                    double rateH = (double) videoInfo.getHeight() / (double) videoInfo.getWidth();
                    if (rateH > 1.1) {
                        holder.getView(R.id.rl).getLayoutParams().height = longImageSize;
                        holder.getView(R.id.rl).getLayoutParams().width = longImageSize * videoInfo.getWidth() / videoInfo.getHeight();
                    } else {
                        holder.getView(R.id.rl).getLayoutParams().height =  singleImageSize * videoInfo.getHeight() / videoInfo.getWidth();
                        holder.getView(R.id.rl).getLayoutParams().width = singleImageSize;
                    }
                }
            }

            if (square) {
                holder.getView(R.id.rl).getLayoutParams().height = gridImageSize;
                holder.getView(R.id.rl).getLayoutParams().width = gridImageSize;
            }

            // The cover picture is preferred; the video URL is the fallback when the cover is
            // empty.
            if (videoInfo == null) {
                url = null;
            } else if (!TextUtils.isEmpty(videoInfo.getFirstpic())) {
                url = videoInfo.getFirstpic();
            } else {
                url = videoInfo.getVideourl();
            }
            requestBuilder = Glide.with(mContext).setDefaultRequestOptions(
                    new RequestOptions()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.mipmap.default_icon)
                            .placeholder(R.mipmap.default_icon)
            )
                    .load(url);
        }
        requestBuilder.into((ImageView) holder.getView(R.id.img));
    }

    public void setSquare(boolean square) {
        this.square = square;
    }

    /**
     * Every row is an ImageInfo, including the placeholder used in video mode.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        FeedListBean.ImageInfo image = (FeedListBean.ImageInfo) item;
        bindImage(helper, image);
    }

}
