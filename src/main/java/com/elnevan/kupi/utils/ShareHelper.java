package com.elnevan.kupi.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares a feed or a web link to WeChat, Moments, QQ, Qzone or Weibo through the Umeng share SDK
 * and reports the share. The result is shown as a toast.
 */
public class ShareHelper {

    /**
     * fromWhere: 0 the share sheet, 1 the player's share buttons, 2 the picture viewer.
     */
    public static void share(Activity activity, SHARE_MEDIA platform, FeedListBean feed, int fromWhere) {
        if (activity == null || feed == null) {
            return;
        }
        uploadShareEvent(platform, feed, fromWhere, activity);
        String title = feed.getContent();
        if (TextUtils.isEmpty(title) && feed.getUserInfo() != null) {
            title = StringUtils.getFormattedString(R.string.share_title, feed.getUserInfo().getNickname());
        }
        // QQ and WeChat friends get one of two descriptions, picked at random, inside the time range.
        int description = R.string.share_description;
        if ((platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.WEIXIN) && TimeUtils.isInTimeRange()) {
            description = RandomUtils.nextInt(2) == 0 ? R.string.share_description_one : R.string.share_description_two;
        }
        String image = null;
        if (feed.getCategory() == 1 && feed.getVideos() != null && feed.getVideos().size() > 0) {
            image = feed.getVideos().get(0).getFirstpic();
        } else if (feed.getCategory() == 2 && feed.getImglist() != null && feed.getImglist().size() > 0) {
            image = feed.getImglist().get(0).getUrl();
        }
        share(activity, platform, title, StringUtils.getString(description), getShareUrl(feed), image);
    }

    /**
     * Shares a link; without an image the app's share icon is the thumbnail.
     */
    public static void share(Activity activity, SHARE_MEDIA platform, String title, String description, String url,
                             String imageUrl) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(description);
        web.setThumb(TextUtils.isEmpty(imageUrl) ? new UMImage(activity, R.mipmap.share_default_icon)
                : new UMImage(activity, imageUrl));
        new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                ToastUtils.showToast(R.string.share_success);
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                ToastUtils.showToast(R.string.share_fail);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                ToastUtils.showToast(R.string.cancel_share);
            }
        }).share();
    }

    /**
     * The web page of a feed.
     */
    public static String getShareUrl(FeedListBean feed) {
        return StringUtils.getString(R.string.BASE_URL_WEB) + "share.html?id=" + feed.getId();
    }

    /**
     * Tracks a share: event "share", key the place it started from, value the platform.
     */
    public static void uploadShareEvent(SHARE_MEDIA platform, FeedListBean feed, int fromWhere, Context context) {
        String page = fromWhere == 1 ? "player" : fromWhere == 2 ? "picture" : "feed";
        String target = String.valueOf(platform).toLowerCase();
        UmEventUtils.onEvent(context, "share", page, target);
        AppTrackUpload.uploadEvent(feed.getUuid(), Preferences.getUserId(), feed.getId(), "share", page,
                String.valueOf(System.currentTimeMillis()), target, "clk", feed.getAbtype());
    }
}
