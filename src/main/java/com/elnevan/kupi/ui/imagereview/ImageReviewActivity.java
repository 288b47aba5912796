/*
 * Full-screen pager for reviewing a feed's images. It takes the image list, starting index and
 * feed from the launching Intent, shows them in a DragViewPager with an "n/total" counter, and
 * returns the last viewed index as a result when closed by back press or by the drag-close
 * animation. `currentPosition` is shared state: page selection updates it, and the download and
 * share paths read it. Download goes through a PermissionGen storage request, then a worker thread
 * that reports progress to a main-thread Handler. Share opens a dialog whose rows call `shareTo`,
 * and its callback records the share through the API.
 */
package com.elnevan.kupi.ui.imagereview;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.elnevan.kupi.GlobalParams;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.bean.FeedListBean.ImageInfo;
import com.elnevan.kupi.network.ServiceGenerator;
import com.elnevan.kupi.ui.imagereview.adapter.ImagePagerAdapter;
import com.elnevan.kupi.ui.imagereview.fragment.ImageDetailFragment;
import com.elnevan.kupi.ui.imagereview.widget.DragViewPager;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.DialogManager;
import com.elnevan.kupi.utils.ImageUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.RandomUtils;
import com.elnevan.kupi.utils.ShareHelper;
import com.elnevan.kupi.utils.StringUtils;
import com.elnevan.kupi.utils.TimeUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.video.utils.PUtil;
import com.elnevan.kupi.widget.DialogView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import retrofit2.Call;
import retrofit2.Response;

public class ImageReviewActivity extends AppCompatActivity implements View.OnClickListener,
        ImageDetailFragment.OnLoadListener {

    private ImagePagerAdapter pagerAdapter;
    private ArrayList<ImageInfo> imageInfos;
    /**
     * Index into imageInfos of the page on screen. It starts from the Intent, saved state
     * overrides it after recreation, and onPageSelected updates it. The save and share paths read
     * it to pick the image.
     */
    private int currentPosition;
    private TextView counterText;
    private ProgressBar loadingBar;
    private DragViewPager pager;
    private ImageView downloadButton;
    private ImageView shareButton;
    private RelativeLayout topLayout;
    /**
     * Feed the images belong to; the share button only acts when it is present, and shareTo reads
     * its content, id and user.
     */
    private FeedListBean feedBean;

    private DialogView shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView. Content transitions are needed
        // for the shared-element callback and finishAfterTransition used below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_image_review);

        // Must run before initViews, because the adapter and the first page are built from
        // imageInfos and currentPosition.
        initIntentData();

        // After recreation the saved page wins over the Intent's "image_index", so the viewer
        // reopens where the user left it.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("STATE_POSITION", 0);
        }

        initViews();
        initListeners();
    }

    private void initViews() {
        topLayout = (RelativeLayout) findViewById(R.id.rlTop);
        counterText = findViewById(R.id.tv_counter);
        downloadButton = findViewById(R.id.iv_download);
        shareButton = findViewById(R.id.iv_share);
        pager = (DragViewPager) findViewById(R.id.pager);
        // Both drag-close callbacks end the same way as a back press, so the caller always gets
        // the final index.
        pager.setIAnimClose(new DragViewPager.IAnimClose() {
            @Override
            public void onAnimClose(View v) {
                ImageReviewActivity.this.finishWithResult();
            }

            @Override
            public void onAnimClose() {
                ImageReviewActivity.this.finishWithResult();
            }
        });
        // Keeps two pages on each side of the current one alive, so nearby images stay loaded
        // while swiping.
        pager.setOffscreenPageLimit(2);
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageInfos, pager);
        pager.setAdapter(pagerAdapter);
        loadingBar = findViewById(R.id.loadingIcon);
        // This runs before initListeners adds the page listener, so onPageSelected does not fire
        // for the first page. The counter is set by hand here; for example, position 2 of 5 images
        // shows "3/5".
        pager.setCurrentItem(currentPosition);
        if (imageInfos != null) {
            counterText.setText((currentPosition + 1) + "/" + imageInfos.size());
        }
        // During the enter transition, the name "img" is mapped to the view of the page now shown,
        // so the animation targets the visible image. Clearing the map first drops any other
        // default mapping.
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                View view = pagerAdapter.getItem(pager.getCurrentItem()).getView();

                sharedElements.clear();
                sharedElements.put("img", view);
            }
        });
    }

    /**
     * A missing index defaults to 0. A missing list leaves imageInfos null, which the counter code
     * checks for before use.
     */
    private void initIntentData() {
        if (getIntent() != null) {
            currentPosition = getIntent().getIntExtra("image_index", 0);
            imageInfos = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("image_urls");
            feedBean = (FeedListBean) getIntent().getSerializableExtra("feed_bean");
        }
    }

    private void initListeners() {
        downloadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The analytics event is sent on every page change, even when there is no list to
                // update.
                UmEventUtils.onEvent(ImageReviewActivity.this, "Blacklight_action", "action", "gesture");
                if (imageInfos == null) {
                    return;
                }
                currentPosition = position;
                counterText.setText((position + 1) + "/" + imageInfos.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Puts the pager's current item under "STATE_POSITION", the same key onCreate reads.
     * finishAfterTransition plays the return shared-element transition where the platform supports
     * it.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("STATE_POSITION", pager.getCurrentItem());
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_share:
                // The third argument tells the dialog whether the feed has any videos; a null or
                // empty video list counts as none.
                if (feedBean != null) {
                    shareDialog = DialogManager.showShareDialog(this, feedBean, feedBean.getVideos() != null && feedBean.getVideos().size() > 0, true, shareClickListener);
                }
                break;
            case R.id.iv_download:
                UmEventUtils.onEvent(this, "Blacklight_action", "action", "download");
                // Request code 101 ties this request to the annotated success and failure methods
                // below. PermissionGen only reaches them through onRequestPermissionsResult.
                PermissionGen.with(this)
                        .addRequestCode(101)
                        .permissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request();
                break;
        }
    }

    /**
     * Runs once both storage permissions are granted. It saves the current page's image on a new
     * thread and reports to messageHandler first START_SAVE, then SUCCESS or FAIL, so the toasts
     * and the button state are handled on the main thread.
     */
    @PermissionSuccess(requestCode = 101)
    public void permissionSuccess() {
        downloadButton.setClickable(false); //避免保存多张
        final String url = imageInfos.get(currentPosition).getUrl();
        // The network download and the disk write run off the main thread. No view is touched
        // here, only messages are posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                messageHandler.obtainMessage(START_SAVE).sendToTarget();
                boolean result;
                // The choice between GIF and bitmap depends only on the URL suffix. The URL is
                // taken before the worker starts.
                if (url.endsWith("gif")) {
                    result = ImageUtils.saveGif(url, ImageReviewActivity.this);
                } else {
                    Bitmap bitmap = ImageUtils.getBitmapFromUrl(url);
                    result = ImageUtils.saveBitmap(ImageReviewActivity.this, bitmap);
                }
                if (result) {
                    messageHandler.obtainMessage(SUCCESS).sendToTarget();
                } else {
                    messageHandler.obtainMessage(FAIL).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Denial does nothing: no toast, and the download button stays clickable.
     */
    @PermissionFail(requestCode = 101)
    public void permissionFailure() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key as onCreate and finishWithResult, so every path that hands over the position
        // agrees on it.
        outState.putInt("STATE_POSITION", pager.getCurrentItem());
    }

    /**
     * Values for Message.what sent by the save worker and handled by messageHandler.
     */
    private final static int SUCCESS = 0;
    private final static int FAIL = 1;
    private final static int START_SAVE = 2;

    /**
     * Created with the activity on the main thread, so handleMessage runs there. START_SAVE
     * disables the download button; SUCCESS and FAIL re-enable it, so the button stays blocked for
     * the whole save.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    ToastUtils.showToast(StringUtils.getString(R.string.save_picture_success));
                    downloadButton.setClickable(true);
                    break;
                case FAIL:
                    ToastUtils.showToast(StringUtils.getString(R.string.save_picture_fail));
                    downloadButton.setClickable(true);
                    break;
                case START_SAVE:
                    ToastUtils.showToast(StringUtils.getString(R.string.start_save_picture));
                    downloadButton.setClickable(false);
                    break;
            }
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result so PermissionGen can call the @PermissionSuccess or @PermissionFail
        // method for request code 101.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Builds a web share card for the feed and sends it to one platform. It needs a non-null
     * feedBean; this holds because it is reached only from the dialog, which is shown only when a
     * feed exists. The share event is reported through ShareHelper before sharing starts, whatever
     * the outcome.
     */
    private void shareTo(SHARE_MEDIA shareUser) {
        ShareHelper.uploadShareEvent(shareUser, feedBean, 2, this);

        UMWeb web = new UMWeb(ShareHelper.getShareUrl(feedBean));

        // Uses the feed text as the title when there is any. Otherwise it formats share_title with
        // the author's nickname, using an empty name when there is no user info.
        web.setTitle(TextUtils.isEmpty(feedBean.getContent()) ? StringUtils.getFormattedString(R.string.share_title, new Object[]{feedBean.getUserInfo() != null ? feedBean.getUserInfo().getNickname() : ""}) : "" + feedBean.getContent());
        StringBuilder builder = new StringBuilder();

        // Drawn for every share but read only in the QQ/WeChat branch. There a value of 0 picks
        // the first description and any other value the second.
        int random = RandomUtils.nextInt(2);

        // Only QQ and WeChat inside TimeUtils' time range get the alternating descriptions; all
        // other platforms and times get the fixed share_description.
        if ((shareUser == SHARE_MEDIA.QQ || shareUser == SHARE_MEDIA.WEIXIN) && TimeUtils.isInTimeRange()) {
            builder.append(StringUtils.getString(random == 0 ? R.string.share_description_one : R.string.share_description_two));
        } else {
            builder.append(StringUtils.getString(R.string.share_description));
        }

        web.setDescription(builder.toString());

        // The thumbnail is the image on the current page. If its URL is empty, the bundled default
        // icon is used.
        if(!TextUtils.isEmpty(imageInfos.get(currentPosition).getUrl())) {
            UMImage image = new UMImage(this, imageInfos.get(currentPosition).getUrl());
            web.setThumb(image);
        } else {
            UMImage image = new UMImage(this, R.mipmap.share_default_icon);
            web.setThumb(image);
        }

        com.umeng.socialize.ShareAction shareAction = new com.umeng.socialize.ShareAction(this);
        shareAction.setPlatform(shareUser)//传入平台
                .withMedia(web)//分享内容
                .setCallback(shareCallback)//回调监听器
                .share();
    }

    /**
     * Share outcome handler. Only a successful result records the share on the server, and that
     * response is ignored. Errors and cancels only show a toast.
     */
    private UMShareListener shareCallback = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.showToast(StringUtils.getString(R.string.share_success));
            // Without stored user info the device id is sent as the user id. With a logged-in user
            // the stored user id is sent, and the device id is passed separately either way.
            String userId = GlobalParams.deviceId;
            if (Preferences.getUserInfo() != null) {
                userId = Preferences.getUserId();
            }
            ServiceGenerator.getApiService().shareAdd(feedBean.getId(), userId, GlobalParams.deviceId).enqueue(new retrofit2.Callback<Bean>() {
                @Override
                public void onResponse(Call<Bean> call, Response<Bean> response) {

                }

                @Override
                public void onFailure(Call<Bean> call, Throwable t) {

                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showToast(StringUtils.getString(R.string.share_fail));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.showToast(StringUtils.getString(R.string.cancel_share));
        }
    };

    /**
     * Maps each dialog row to a platform. The dialog is dismissed after any click it forwards,
     * even one whose id matches no platform.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_share_wechat:
                    shareTo(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.rl_share_friend_circle:
                    shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.rl_share_qq:
                    shareTo(SHARE_MEDIA.QQ);
                    break;
                case R.id.rl_share_qzone:
                    shareTo(SHARE_MEDIA.QZONE);
                    break;
                case R.id.rl_share_sina:
                    shareTo(SHARE_MEDIA.SINA);
                    break;
            }
            shareDialog.dismiss();
        }
    };

    /**
     * View-based pager adapter. instantiateItem returns the page view itself, so isViewFromObject
     * compares by identity and destroyItem removes that same view from the container.
     */
    class ImageBrowseAdapter extends PagerAdapter {

        private List<ImageInfo> imageInfos;
        ImageReviewActivity activity;

        private Context context;

        /**
         * Scales the image to the usable width (screen width minus 12dp) and calls it long when
         * the scaled height is greater than the screen height. For example, with 1044px usable
         * width, a 1000x3000 image scales to 3132px, more than a 1920px screen, so it is long.
         * Null info or a zero side returns false before the division.
         */
        private boolean isLongImage(ImageInfo imageInfo) {
            int screenWidth = PUtil.getScreenWidth(this.context) - PUtil.dip2px(this.context, 12);
            int screenHeight = PUtil.getScreenHeight(this.context);

            if (imageInfo == null || imageInfo.getHeight() == 0 || imageInfo.getWidth() == 0) {
                return false;
            } else if (screenWidth * imageInfo.getHeight() / imageInfo.getWidth() > screenHeight) {
                return true;
            }

            return false;
        }

        /**
         * Fixes the PhotoView to the usable width and a height that keeps the image's aspect
         * ratio. For example, at 1044px width an 800x600 image gets 1044*600/800 = 783px. It needs
         * a non-zero image width.
         */
        private void resizeView(PhotoView image, ImageInfo imageInfo) {
            int screenWidth = PUtil.getScreenWidth(this.context) - PUtil.dip2px(this.context, 12);
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.width = screenWidth;
            params.height = screenWidth * imageInfo.getHeight() / imageInfo.getWidth();
            image.setLayoutParams(params);
        }

        /**
         * Long images are downloaded as a file and handed by path to SubsamplingScaleImageView,
         * which can show very tall images in tiles. They start at scale 1, origin (0,0) and
         * rotation 0, so the top of the image shows first. All other images load straight into a
         * PhotoView sized by resizeView. A tap on either kind finishes the activity directly,
         * without the result that finishWithResult sets.
         */
        public View createItemView(ViewGroup container, final int position) {
            if (isLongImage(imageInfos.get(position))) {
                View layout = (View) LayoutInflater.from(this.context).inflate(R.layout.long_image, container, false);
                final SubsamplingScaleImageView longImageView = (SubsamplingScaleImageView) layout.findViewById(R.id.iv_long_image);

                Glide.with(activity)
                        .setDefaultRequestOptions(new RequestOptions().frame(1500000).centerCrop().error(R.mipmap.default_icon)
                                .placeholder(R.mipmap.default_icon))
                        .load(imageInfos.get(position).getUrl())
                        .downloadOnly(new SimpleTarget<File>() {
                            @Override
                            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                                longImageView.setImage(ImageSource.uri(resource.getAbsolutePath()),
                                        new ImageViewState(1, new PointF(0, 0), 0));
                            }
                        });

                // Both branches add the inflated layout to the container and return it, as
                // PagerAdapter expects from instantiateItem.
                container.addView(layout);
                longImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });

                return layout;
            } else {

                View layout = (View) LayoutInflater.from(this.context).inflate(R.layout.photo_view, container, false);
                PhotoView image = (PhotoView) layout.findViewById(R.id.iv_photo_view);

                Glide.with(activity)
                        .setDefaultRequestOptions(new RequestOptions().frame(1500000).centerCrop().error(R.mipmap.default_icon)
                                .placeholder(R.mipmap.default_icon))
                        .load(imageInfos.get(position).getUrl())
                        .into(image);
                resizeView(image, imageInfos.get(position));

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });

                container.addView(layout);

                return layout;
            }
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {

            View itemView = createItemView(container, position);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
            return view == obj;
        }

        @Override
        public int getCount() {
            // The page count comes straight from the list, so the list must be set before the
            // pager asks for it.
            return imageInfos.size();
        }
    }
}
