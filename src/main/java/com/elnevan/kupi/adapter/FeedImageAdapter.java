/*
 * RecyclerView adapter that draws one feed post's images as tiles sized by how many there are,
 * marks long and GIF images, and opens a preview on tap after logging a click event chosen by
 * sourceType. With autoPlay on, GIF tiles play through the shared GifAssistPlayer singleton (as a
 * proxied MP4 when an mp4 URL exists) or through Glide (as a GIF). In a multi-image grid one GIF
 * plays at a time: currentGifIndex picks it, and each finish callback moves the index to the next
 * GIF and calls notifyDataSetChanged, so rebinding starts the next one. Every play first clears
 * the singleton's listeners, so only the latest playing tile hears player events.
 */
package com.elnevan.kupi.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.elnevan.ijkplayer.IjkPlayer;
import com.elnevan.kupi.KuPiApplication;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.InitInfo;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.ScreenUtils;
import com.elnevan.kupi.video.play.GifAssistPlayer;
import com.elnevan.kupi.video.utils.PUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropTransformation;

public class FeedImageAdapter extends RecyclerView.Adapter{
    private List<FeedListBean.ImageInfo> imageInfos;
    private Context context;
    private int sourceType;//1 feed 2 profile 3 detail
    /**
     * Tile edges in pixels, fixed at construction from the screen width minus 8dp on each side;
     * single width is the full inner width and the others split it in halves or thirds.
     */
    private int singleImageWidth, tripleImageSize,doubleImageSize;
    private final int screenWidth, screenHeight;
    private boolean autoPlay = false;
    /**
     * When true, images taller than the screen at full width get a top-anchored square crop; the
     * cached init info can turn it off.
     */
    private boolean cropLongImages = true;
    /**
     * Position of the GIF playing in a multi-image grid, or -1 before one is chosen; finish
     * callbacks rewrite it and rebind.
     */
    private int currentGifIndex = -1;
    private FeedListBean feedBean;
    private String trackTag;
    private FeedListAdapter.FeedViewHolder feedHolder;
    private FeedListAdapter feedAdapter;

    /**
     * Example: on a 1080px screen where 16dp comes to 48px, tiles are 1032px single, 516px double
     * and 344px triple.
     */
    public FeedImageAdapter(Context context, List<FeedListBean.ImageInfo> imageInfos, FeedListBean feedBean,int sourcetype) {
        this.context = context;
        this.imageInfos = imageInfos;
        this.feedBean = feedBean;
        this.sourceType = sourcetype;
        tripleImageSize = (PUtil.getScreenWidth(context) - ScreenUtils.dp2px(context, 8 * 2)) / 3;
        doubleImageSize = (PUtil.getScreenWidth(context) - ScreenUtils.dp2px(context, 8 * 2)) / 2;
        singleImageWidth = PUtil.getScreenWidth(context) - ScreenUtils.dp2px(context, 8 * 2);
        screenWidth = PUtil.getScreenWidth(context);
        screenHeight = PUtil.getScreenHeight(context);

        // Without a cached init object cropping stays on; any display type other than "1" turns it
        // off.
        InitInfo initInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
        if (initInfo!=null){
            if (!"1".equals(initInfo.getImageDisplayType())){
                cropLongImages = false;
            }
        }
    }
    /**
     * autoPlay can only be set here, so the four-argument form never plays GIFs.
     */
    public FeedImageAdapter(Context context, List<FeedListBean.ImageInfo> imageInfos, FeedListBean feedBean,int sourcetype, boolean autoPlay) {
        this(context,imageInfos,feedBean,sourcetype);
        this.autoPlay = autoPlay;
    }
    /**
     * holder and adapter are kept on the instance; nothing in this adapter reads them.
     */
    public FeedImageAdapter(Context context, List<FeedListBean.ImageInfo> imageInfos, FeedListBean feedBean,int sourcetype, boolean autoPlay, String trackTag, FeedListAdapter.FeedViewHolder holder, FeedListAdapter adapter) {
        this(context,imageInfos,feedBean,sourcetype,autoPlay);
        this.trackTag = trackTag;
        this.feedHolder = holder;
        this.feedAdapter = adapter;
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows no tiles.
        if (imageInfos == null) {
            return 0;
        }
        return imageInfos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
          // The cast holds because every holder comes from createImageHolder.
          bindImageItem(( ImageViewHolder)holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       return createImageHolder(parent,viewType);
    }

    @NonNull
    public ImageViewHolder createImageHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.image_item, parent, false);
        return new ImageViewHolder(view);
    }
    public void bindImageItem(@NonNull ImageViewHolder holder, final int position) {
        // Guards direct callers; RecyclerView itself never binds when getItemCount is 0.
        if (imageInfos == null || imageInfos.size() <= 0) {
            return;
        }
        final  FeedListBean.ImageInfo info = imageInfos.get(position);
        if (info != null) {
            // Grid shape by count: one image gets a 16:9 box, two and four get 2-wide squares (4
            // makes a 2x2 block), any other count gets 3-wide squares.
            switch (imageInfos.size()) {
                case 1:
                    holder.topLayout.setLayoutParams(new RelativeLayout.LayoutParams(singleImageWidth, 9 * singleImageWidth / 16));
                    break;
                case 2:
                    holder.topLayout.setLayoutParams(new RelativeLayout.LayoutParams(doubleImageSize, doubleImageSize));
                    break;
                case 4:
                    holder.topLayout.setLayoutParams(new RelativeLayout.LayoutParams(doubleImageSize, doubleImageSize));
                    break;
                default:
                    holder.topLayout.setLayoutParams(new RelativeLayout.LayoutParams(tripleImageSize, tripleImageSize));
                    break;
            }
            // Reset on every bind because holders are recycled and may carry settings from another
            // item.
            holder.thumbnail.setAdjustViewBounds(false);
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Drops any player view attached during an earlier bind of this recycled holder, so a
            // video never shows in the wrong tile.
            holder.videoContainer.removeAllViews();

            // A zero width or height would make the long-image test below divide by zero, so such
            // items get tags and a thumbnail, or play when they are the grid's current GIF.
            if (info.getHeight() == 0 || info.getWidth() == 0) {
                holder.longTag.setVisibility(View.GONE);
                if (info.getUrl() != null && info.getUrl().endsWith(".gif")) {
                    holder.gifTag.setVisibility(View.VISIBLE);
                }
                else {
                    holder.gifTag.setVisibility(View.GONE);
                }
                if (imageInfos.size() > 1 && autoPlay && currentGifIndex == position && info.getUrl() != null && info.getUrl().endsWith(".gif")) {
                    bindVideoItem(holder, position, info);
                } else {
                    loadThumbnail(holder, TextUtils.isEmpty(info.getThumbnail()) ? info.getUrl() : info.getThumbnail());
                }
            } else {
                // Long-image test: height when drawn at screen width exceeds screen height.
                // Example: 1080x1920 screen, 1000x2000 image gives 1080*2000/1000 = 2160 > 1920,
                // so it is long.
                if ((screenWidth * info.getHeight()/ info.getWidth()) > screenHeight) {
                    // A single image shows the larger long-tag layout; grid tiles show the small
                    // long tag.
                    if (imageInfos.size()==1)
                    {
                        holder.longTagLayout.setVisibility(View.VISIBLE);
                        holder.longTag.setVisibility(View.GONE);
                    }
                    else if (imageInfos.size()>1) {
                        holder.longTag.setVisibility(View.VISIBLE);
                        holder.longTagLayout.setVisibility(View.GONE);
                    }
                }
                else {
                    holder.longTag.setVisibility(View.GONE);
                    holder.longTagLayout.setVisibility(View.GONE);
                }
                // A GIF shows only its GIF tag, hiding either long tag even when the image is
                // long.
                if (info.getUrl() != null && info.getUrl().endsWith(".gif")) {
                    holder.gifTag.setVisibility(View.VISIBLE);
                    holder.longTag.setVisibility(View.GONE);
                    holder.longTagLayout.setVisibility(View.GONE);
                }
                else {
                    holder.gifTag.setVisibility(View.GONE);
                }
                // Single images take the aspect-ratio layout in bindSingleImage; the rest of this
                // branch is for grids.
                if (imageInfos.size() <= 1) {
                    if (imageInfos.size() == 1) {
                        bindSingleImage(holder, context, holder.thumbnail, holder.topLayout, info, position);
                    }
                } else {
                    // 多图
                    if ((info.getUrl() != null && info.getUrl().endsWith(".gif"))) {
                        if (autoPlay) {
                            // The first GIF position bound while no index is set claims playback,
                            // unless the singleton player last played this same feed, in which
                            // case its stored index is resumed.
                            if (currentGifIndex == -1) {
                                currentGifIndex = position;
                                if(feedBean != null && feedBean.getId() != null){
                                    if(feedBean.getId().equals(GifAssistPlayer.getInstance().getCurrentFeedId())){
                                        currentGifIndex = GifAssistPlayer.getInstance().getCurrentIndex();
                                    }
                                }
                            }
                            // Other GIF tiles show a still thumbnail until the rotation reaches
                            // them.
                            if (currentGifIndex == position) {
                                bindVideoItem(holder, position,info);
                            } else {
                                loadThumbnail(holder, info.getThumbnail());
                            }
                        } else {
                            loadThumbnail(holder, info.getThumbnail());
                        }
                    } else {
                        // Long grid tiles get the top 150dp square of the thumbnail, so the start
                        // of the image is visible.
                        if ((screenWidth * info.getHeight()/ info.getWidth()) > screenHeight&&cropLongImages) {
                            Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .error(R.mipmap.default_icon).placeholder(R.mipmap.default_icon))
                                    .asBitmap()
                                    .apply(RequestOptions.bitmapTransform(new CropTransformation(ScreenUtils.dp2px(context, 150), ScreenUtils.dp2px(context, 150), CropTransformation.CropType.TOP)))
                                    .load(info.getThumbnail())
                                    .into(holder.thumbnail);
                        } else {
                            loadThumbnail(holder, info.getThumbnail());
                        }
                    }
                }
            }
        }
        // Set even when the item is null, so every tile opens the preview at its own position.
        holder.outerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each known source logs the same event pair with its own label; any other
                // sourceType logs nothing but still opens the preview.
                switch (sourceType){
                    case 1://feed
                        UmEventUtils.onEvent(context,"Blacklight","enter","feed");
                        AppTrackUpload.uploadEvent(feedBean==null?"":feedBean.getUuid(), Preferences.getUserId(),feedBean==null?"":feedBean.getId(),
                            "Blacklight","enter",String.valueOf(System.currentTimeMillis()),"feed","clk",feedBean==null?"":feedBean.getAbtype());
                        break;
                    case 2://profile
                        UmEventUtils.onEvent(context,"Blacklight","enter","profile");
                        AppTrackUpload.uploadEvent(feedBean==null?"":feedBean.getUuid(), Preferences.getUserId(),feedBean==null?"":feedBean.getId(),
                            "Blacklight","enter",String.valueOf(System.currentTimeMillis()),"profile","clk",feedBean==null?"":feedBean.getAbtype());
                        break;
                    case 3://detail
                        UmEventUtils.onEvent(context,"Blacklight","enter","detail");
                        AppTrackUpload.uploadEvent(feedBean==null?"":feedBean.getUuid(), Preferences.getUserId(),feedBean==null?"":feedBean.getId(),
                            "Blacklight","enter",String.valueOf(System.currentTimeMillis()),"detail","clk",feedBean==null?"":feedBean.getAbtype());
                        break;
                }
                // The cast requires imageInfos to be an ArrayList; the preview receives the whole
                // list plus the tapped position.
                if (imageInfos != null && imageInfos.size() > 0) {
                    PageJumpIn.jumpToImagePreview(context, position, (ArrayList<FeedListBean.ImageInfo>) imageInfos, feedBean, null);
                }
            }
        });
    }
    /**
     * Sizes the lone image's box from the image's height-to-width ratio, then loads it as
     * autoplaying media, a cropped long image or a plain thumbnail. It mutates the LayoutParams
     * set in bindImageItem rather than making new ones.
     */
    private void bindSingleImage(ImageViewHolder holder, Context context, ImageView imageView, RelativeLayout outerLayout, FeedListBean.ImageInfo info, int position) {

        //显示图片的最大高度
        int maxHeight = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 16);
        //显示图片的最大的宽度  mMostWidth
        int mMostWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 16);
        //显示图片实际宽度
        int mOldWidth = info.getWidth();
        //显示图片实际高度
        int mOldHeight = info.getHeight();
        //显示图片的宽高比 = 高 / 宽
        double mHeightWidthRate = (double) info.getHeight() / info.getWidth();
        // These are the 16:9 RelativeLayout params bindImageItem just set; the branches below
        // overwrite width and height.
        ViewGroup.LayoutParams lp = outerLayout.getLayoutParams();

        // Not reached with zero sizes from bindImageItem, which routes those elsewhere; negative
        // sizes fall back to a fixed 540px square.
        if (mOldHeight <= 0 || mOldWidth <= 0) {
            lp.height = 540;
            lp.width = 540;
            outerLayout.setLayoutParams(lp);
        } else {
            //按宽高比计算最终的宽高
            if (mHeightWidthRate < 2) {
                // Wider than tall: full width, proportional height. Example: inner width 1032,
                // image 1200x800 gives 1032x688.
                if (mHeightWidthRate < 1d) {
                    lp.width = mMostWidth;
                    lp.height = mMostWidth * mOldHeight / mOldWidth;
                } else {
                    // Ratio 1 to under 2: full width becomes the height and the width shrinks.
                    // Example: image 800x1200 gives 688 wide by 1032 high.
                    lp.height = mMostWidth;
                    lp.width = mMostWidth * mOldWidth / mOldHeight;
                }
            } else {
                //高宽比不小于2时按1:2的长方形显示
                lp.height = mMostWidth;
                // Ratio 2 or more is boxed at half width. Example: inner width 1032 gives
                // 516x1032.
                lp.width = mMostWidth * 1 / 2;
            }
            outerLayout.setLayoutParams(lp);
            // 长图
            if (((screenWidth * info.getHeight()/ info.getWidth())) > screenHeight&&cropLongImages) {
                // Long images with cropping on override the ratio box with a full-width square.
                // Example: 1080x1920 screen, 500x1500 image: 1080*1500/500 = 3240 > 1920, so
                // 516x1032 becomes 1032x1032.
                lp.width = maxHeight;
                lp.height = maxHeight;
                outerLayout.setLayoutParams(lp);
            }
        }
        // A single GIF with autoPlay plays and loops via bindVideoOrGif; the return skips the
        // still-image loads below.
        if ((info.getUrl() != null && info.getUrl().endsWith(".gif")) && holder.longTag.getVisibility() == View.GONE) {
            if (autoPlay) {
                bindVideoOrGif(holder, context, imageView, info, position);
                return;
            } else {
                loadThumbnail(holder, info.getThumbnail());
            }
        } else {
            // Long images are cropped to the top of a full-width square to match the box set
            // above.
            if ((screenWidth * info.getHeight()/ info.getWidth())> screenHeight&&cropLongImages) {
                Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.mipmap.default_icon).placeholder(R.mipmap.default_icon))
                        .asBitmap()
                        .apply(RequestOptions.bitmapTransform(new CropTransformation(maxHeight, maxHeight, CropTransformation.CropType.TOP)))
                        .load(imageInfos.get(position).getThumbnail())
                        .into(holder.thumbnail);
            } else {
                loadThumbnail(holder, info.getThumbnail());
            }
        }
    }
    /**
     * Loads a still image as a bitmap, center-cropped and disk-cached, with the default icon as
     * placeholder and on error; with asBitmap, a GIF URL shows a single frame.
     */
    private void loadThumbnail(ImageViewHolder holder, String thumbnail) {
        Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.mipmap.default_icon).placeholder(R.mipmap.default_icon))
                .asBitmap()
                .load(thumbnail)
                .into(holder.thumbnail);
    }
    /**
     * Plays the grid's current GIF once and then hands playback to the next GIF. With an mp4 URL
     * it streams through the shared player over the thumbnail; otherwise Glide plays the GIF once.
     * Callers only pass GIF items.
     */
    private void bindVideoItem( @NonNull final ImageViewHolder holder, final  int position,final FeedListBean.ImageInfo info) {
        if (!TextUtils.isEmpty(info.getMp4url())) {
            Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.default_icon).placeholder(R.mipmap.default_icon))
                    .asBitmap()
                    .load(info.getThumbnail())
                    .into(holder.thumbnail);
            //显示mp4地址的内容

            GifAssistPlayer.getInstance().getOnPlayerEventListeners().clear();
            // Listeners from earlier binds were just cleared, so only this tile's completion
            // advances the rotation.
            GifAssistPlayer.getInstance().addOnPlayerEventListener(new OnPlayerEventListener() {
                @Override
                public void onPlayerEvent(int code, Bundle bundle) {
                    switch (code) {
                        case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE:
                            // Forward scan for the next GIF after this position; running past the
                            // end sets -1. Example: GIFs at 1 and 4 of 6 items: from 4 the scan
                            // hits the end, then the wrap scan below returns 1.
                            int nextIndex = position;
                            do {
                                nextIndex ++;
                                if (nextIndex >= imageInfos.size()) {
                                    nextIndex = -1;
                                    break;
                                }
                            } while(!(imageInfos.get(nextIndex) != null && imageInfos.get(nextIndex).getUrl()!= null && imageInfos.get(nextIndex).getUrl().endsWith(".gif")));
                            // The wrap scan covers 0 through position inclusive; this position is
                            // a GIF, so it never ends at -1, and a lone GIF picks itself again.
                            if (nextIndex == -1) {
                                for (int i = 0; i <= position; i++) {
                                    if (imageInfos.get(i) != null && imageInfos.get(i).getUrl()!= null && imageInfos.get(i).getUrl().endsWith(".gif")) {
                                        nextIndex = i;
                                        break;
                                    }
                                }
                            }
                            currentGifIndex = nextIndex;
                            // Rebinding every tile stops this one showing as current and starts
                            // the new index in bindImageItem.
                            notifyDataSetChanged();
                            break;
                        case OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START:
                            // Once frames render over the thumbnail, the GIF tag is hidden.
                            holder.gifTag.setVisibility(View.GONE);
                            break;
                    }
                }
            });
            // The mp4 address is replaced by the application's proxy URL before playback.
            String mediaproxyUrl = KuPiApplication.getProxy(context).getProxyUrl(imageInfos.get(position).getMp4url());
            com.kk.taurus.playerbase.entity.DataSource videoSource = new com.kk.taurus.playerbase.entity.DataSource(mediaproxyUrl);
            GifAssistPlayer.getInstance().play(holder.videoContainer, videoSource,
                    "play_normal");
            GifAssistPlayer.getInstance().getAssist().getRender().updateAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
            // Records feed id and position on the singleton, which bindImageItem reads to resume
            // the same GIF after rebinding.
            GifAssistPlayer.getInstance().setCurrentItem(feedBean == null ? null : feedBean.getId(), position);

        } else {
            GifAssistPlayer.getInstance().setCurrentItem(feedBean == null ? null : feedBean.getId(), position);
            // Clears the recycled image so a previous picture does not show while the GIF loads.
            holder.thumbnail.setImageBitmap(null);
            // A server-side processing query is added to the GIF URL; loadGif reports when one
            // pass has finished.
            loadGif(context, info.getUrl() + "?x-oss-process=style/gif-compress-to-gif-10", holder.thumbnail, new GifListener() {
                @Override
                public void onGifFinished() {
                    // Same next-GIF search as the video path, wrapping to the start and, with one
                    // GIF, back to itself.
                    int nextIndex = position;
                    do {
                        nextIndex ++;
                        if (nextIndex >= imageInfos.size()) {
                            nextIndex = -1;
                            break;
                        }
                    } while(!(imageInfos.get(nextIndex) != null && imageInfos.get(nextIndex).getUrl()!= null && imageInfos.get(nextIndex).getUrl().endsWith(".gif")));
                    if (nextIndex == -1) {
                        for (int i = 0; i <= position; i++) {
                            if (imageInfos.get(i) != null && imageInfos.get(i).getUrl()!= null && imageInfos.get(i).getUrl().endsWith(".gif")) {
                                nextIndex = i;
                                break;
                            }
                        }
                    }
                    //循环播放
                    currentGifIndex = nextIndex;
                    notifyDataSetChanged();
                }
            });
        }
    }
    /**
     * Plays a lone image's GIF endlessly. The mp4 form loops in the player and restarts on
     * completion; the GIF form lets Glide play it. Nothing here records the position on the
     * singleton.
     */
    private void bindVideoOrGif( @NonNull final ImageViewHolder holder, Context context, ImageView gifView, FeedListBean.ImageInfo info, int pos) {

        if (!TextUtils.isEmpty(info.getMp4url())) {
            Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop()
                    .error(R.mipmap.default_icon).placeholder(R.mipmap.default_icon))
                    .asBitmap()
                    .load(info.getThumbnail())
                    .into(gifView);
            //显示mp4地址的内容

            GifAssistPlayer.getInstance().getOnPlayerEventListeners().clear();
            // The completion handler replays the current data source into the same container, so
            // the clip restarts even when the looping flag below is not set.
            GifAssistPlayer.getInstance().addOnPlayerEventListener(new OnPlayerEventListener() {
                @Override
                public void onPlayerEvent(int code, Bundle bundle) {
                    switch (code) {
                        case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE:
                            com.kk.taurus.playerbase.entity.DataSource videoSource = new com.kk.taurus.playerbase.entity.DataSource(GifAssistPlayer.getInstance().getCurrentDataSource().getData());
                            GifAssistPlayer.getInstance().play(holder.videoContainer, videoSource,
                                    "play_normal");
                            GifAssistPlayer.getInstance().getAssist().getRender().updateAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
                            break;
                        case OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START:
                            holder.gifTag.setVisibility(View.GONE);
                            break;
                    }
                }
            });
            String mediaproxyUrl = KuPiApplication.getProxy(this.context).getProxyUrl(imageInfos.get(pos).getMp4url());
            com.kk.taurus.playerbase.entity.DataSource videoSource = new com.kk.taurus.playerbase.entity.DataSource(mediaproxyUrl);
            GifAssistPlayer.getInstance().play(holder.videoContainer, videoSource,
                    "play_normal");
            GifAssistPlayer.getInstance().getAssist().getRender().updateAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
            // Looping is set only when the internal player is an IjkPlayer holding a media player.
            BaseInternalPlayer baseInternalPlayer = GifAssistPlayer.getInstance().getAssist().getAVPlayer().getmInternalPlayer();
            if (baseInternalPlayer != null && baseInternalPlayer instanceof IjkPlayer) {
                IjkPlayer ijkPlayer = (IjkPlayer) baseInternalPlayer;
                if (ijkPlayer.getmMediaPlayer() != null) {
                    ijkPlayer.getmMediaPlayer().setLooping(true);
                }
            }

        } else {
            // No finish listener is needed: a single image has nothing to rotate to.
            Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop()
                    .error(R.mipmap.default_icon).placeholder(R.mipmap.default_icon))
                    .asGif()
                    .load(info.getUrl())
                    .into(gifView);
        }
    }
    /**
     * Loads an animated GIF into view, sets it to play once and posts listener.onGifFinished after
     * the summed frame delays; a failed or null load posts it after 10ms.
     */
    private void loadGif(Context context,  Object object, final ImageView view, final GifListener listener) {
        // Tells the listener this GIF is done, so the rotation moves on.
        final Runnable finished = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGifFinished();
                }
            }
        };
        // This load bypasses the memory cache.
        Glide.with(context).setDefaultRequestOptions(new RequestOptions()
                .skipMemoryCache(true).centerCrop())
                .asGif()
                .load(object)
                .listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target target, boolean b) {
                        // Returning false lets Glide show the error drawable. The rotation then
                        // advances almost at once instead of stalling on this item.
                        view.postDelayed(finished, 10);
                        return false;
                    }

                    // Reaches Glide's decoder through private fields, GifDrawable.state to
                    // GifState.frameLoader to GifFrameLoader.gifDecoder, to read each frame's
                    // delay.
                    public boolean handleGifReady(GifDrawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            if (resource == null) {
                                view.postDelayed(finished, 10);
                                return false;
                            }
                            Field gifState = GifDrawable.class.getDeclaredField("state");
                            gifState.setAccessible(true);
                            Class gifState1 = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable$GifState");
                            Field frameLoader = gifState1.getDeclaredField("frameLoader");
                            frameLoader.setAccessible(true);
                            Class<?> gifFrameLoaderClass = Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader");
                            Field gifDecode = gifFrameLoaderClass.getDeclaredField("gifDecoder");
                            gifDecode.setAccessible(true);

                            Class<?> gifDecoderClass = Class.forName("com.bumptech.glide.gifdecoder.GifDecoder");
                            // Walks the three private fields in order to get the decoder behind
                            // this drawable.
                            Object gifDecoder = gifDecode.get(frameLoader.get(gifState.get(resource)));
                            Method getDelay = gifDecoderClass.getDeclaredMethod("getDelay", int.class);
                            getDelay.setAccessible(true);
                            // One pass only, so the summed delay matches when the animation stops.
                            resource.setLoopCount(1);
                            int duration = 0;
                            // Example: 20 frames at 100ms each give a 2000ms wait before the
                            // finish callback.
                            int count = resource.getFrameCount();
                            for (int i = 0; i < count; i++) {
                                //每一帧动画停留的时间
                                int delay = (int) getDelay.invoke(gifDecoder, i);
                                duration += delay;
                            }
                            // 整个gif播放一遍后回调
                            view.postDelayed(finished, duration);
                            // False lets Glide set the drawable into the view as usual.
                            return false;
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        // The cast holds because the request was built with asGif.
                        return handleGifReady((GifDrawable) resource, model, target, dataSource, isFirstResource);
                    }
                })
                .into(view);
    }

    /**
     * Holds one tile's views: topLayout is the box resized per grid shape, thumbnail shows stills
     * and GIFs, videoContainer hosts the player view, outerView takes taps, and the tags mark GIF
     * and long images.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView gifTag, longTag;
        RelativeLayout longTagLayout;
        FrameLayout videoContainer;
        View outerView;
        RelativeLayout topLayout;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_first);
            gifTag = itemView.findViewById(R.id.tv_tag_gif);
            longTag = itemView.findViewById(R.id.tv_tag_long);
            longTagLayout = itemView.findViewById(R.id.rl_long_tag);
            videoContainer = itemView.findViewById(R.id.flVideo);
            outerView = itemView.findViewById(R.id.vwOuter);
            topLayout = itemView.findViewById(R.id.rlTop);
        }
    }

    /**
     * Called when one GIF pass ends or its load fails, to advance the rotation.
     */
    public interface GifListener {
        void onGifFinished();
    }
}
