/*
 * Cover shown over the player when playback completes, offering replay, share buttons, a back icon
 * and a "next" label. Player events drive its visibility, which is mirrored into the receiver
 * group's "complete_show" value so that attaching the cover again restores it. The group value
 * "is_has_next" toggles the next label through a listener added in onReceiverBind and removed in
 * onReceiverUnBind. Clicks are turned into receiver events for other receivers to handle; replay
 * also uploads a tracking event built from the "feed_bean" preference and the player's current
 * page.
 */
package com.elnevan.kupi.video.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.video.play.AssistPlayer;

public class CompleteCover extends BaseCover {

    private LinearLayout topContainer;
    private ImageView backIcon;
    private TextView nextText;
    private LinearLayout shareLayout;

    public CompleteCover(Context context) {
        super(context);
    }

    private void setTopVisible(boolean isVisible) {
        topContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void setNextVisible(boolean isVisible) {
        nextText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps "complete_show" in step with the cover's visibility so attachment can restore it. The
     * share row is shown in play_normal mode and hidden in play_small mode; any other mode leaves
     * it as it was.
     */
    private void setCompleteVisible(boolean isVisible) {
        setCoverVisibility(isVisible ? View.VISIBLE : View.GONE);
        getGroupValue().putBoolean("complete_show", isVisible);   //供封面使用

        if (AssistPlayer.getInstance().getPlayMode().equals("play_normal")) {
            shareLayout.setVisibility(View.VISIBLE);
        } else if (AssistPlayer.getInstance().getPlayMode().equals("play_small")) {
            shareLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateCoverView(Context context) {
        return View.inflate(context, R.layout.layout_complete_cover, null);
    }

    @Override
    protected void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();

        // Shows the completion screen again if the group still records it as shown.
        if (getGroupValue().getBoolean("complete_show")) {
            setCompleteVisible(true);
        }

        // The top bar, which holds the back icon, is shown only when the group enables
        // "complete_top_enable"; by default it stays hidden.
        setTopVisible(getGroupValue().getBoolean("complete_top_enable", false));
    }

    @Override
    protected void onCoverDetachedToWindow() {
        super.onCoverDetachedToWindow();

        // Only the view is hidden. "complete_show" is left as is, so onCoverAttachedToWindow can
        // show the cover again.
        setCoverVisibility(View.GONE);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            // A newly set data source or the first rendered frame hides the cover so it does not
            // sit over a playing video; only completion shows it.
            case OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET:
            case OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START:
                setCompleteVisible(false);
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE:
                setCompleteVisible(true);
                break;
        }
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public int getCoverLevel() {
        // Places the cover at value 20 in the library's medium level tier, which sets its stacking
        // order among the other covers.
        return levelMedium(20);
    }

    @Override
    public void onReceiverBind() {
        // Looks up the cover views and routes every button to the shared clickListener, which
        // switches on the view id. The next label stays hidden until an "is_has_next" update
        // arrives.
        super.onReceiverBind();

        topContainer = (LinearLayout) findViewById(R.id.cover_player_complete_top_container);
        backIcon = (ImageView) findViewById(R.id.cover_player_complete_image_view_back_icon);
        nextText = (TextView) findViewById(R.id.tv_next);

        ImageView replayImg = (ImageView) findViewById(R.id.iv_replay_btn);
        LinearLayout friendCircleLayout = (LinearLayout) findViewById(R.id.ll_friend_circle);
        LinearLayout wechatLayout = (LinearLayout) findViewById(R.id.ll_wechat);
        LinearLayout qqLayout = (LinearLayout) findViewById(R.id.ll_qq);
        LinearLayout sinaLayout = (LinearLayout) findViewById(R.id.ll_sina);
        LinearLayout qzoneLayout = (LinearLayout) findViewById(R.id.ll_qzone);
        shareLayout = (LinearLayout) findViewById(R.id.layout_share);

        friendCircleLayout.setOnClickListener(clickListener);
        wechatLayout.setOnClickListener(clickListener);
        qqLayout.setOnClickListener(clickListener);
        sinaLayout.setOnClickListener(clickListener);
        qzoneLayout.setOnClickListener(clickListener);
        replayImg.setOnClickListener(clickListener);
        nextText.setOnClickListener(clickListener);
        backIcon.setOnClickListener(clickListener);

        setNextVisible(false);   //默认隐藏
        // Registered here and removed in onReceiverUnBind; keep the two paired.
        getGroupValue().registerOnGroupValueUpdateListener(groupValueListener);
    }

    @Override
    public void onReceiverUnBind() {
        super.onReceiverUnBind();

        getGroupValue().unregisterOnGroupValueUpdateListener(groupValueListener);
    }

    /**
     * filterKeys limits updates to "is_has_next". The value must be a non-null Boolean, because it
     * is cast and unboxed.
     */
    private IReceiverGroup.OnGroupValueUpdateListener groupValueListener = new IReceiverGroup.OnGroupValueUpdateListener() {
        @Override
        public String[] filterKeys() {
            return new String[]{
                    "is_has_next"
            };
        }

        @Override
        public void onValueUpdate(String key, Object value) {
            if (key.equals("is_has_next")) {
                setNextVisible((Boolean) value);
            }
        }
    };

    /**
     * The share buttons only raise receiver events with fixed codes; this cover does nothing else
     * with them.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_qq:
                    notifyReceiverEvent(112, null);   //QQ分享
                    break;
                case R.id.ll_friend_circle:
                    notifyReceiverEvent(110, null);   //朋友圈分享
                    break;
                case R.id.ll_wechat:
                    notifyReceiverEvent(111, null);   //微信分享
                    break;
                case R.id.ll_sina:
                    notifyReceiverEvent(113, null);  //微博分享
                    break;
                case R.id.ll_qzone:
                    notifyReceiverEvent(116, null);  //Qzone分享
                    break;
                // For tracking, the player's page name maps to a source label (home to feed,
                // detail to detail, personal to profile, topicdetail to topic), which goes to both
                // the analytics event and the upload. Any other page reports nothing, but the
                // replay still happens. When no bean is stored, the ids and ab type are sent as
                // empty strings.
                case R.id.iv_replay_btn:
                    //umevent
                    String source_page = "";

                    FeedListBean feedBean = Preferences.getObject("feed_bean", FeedListBean.class);

                    if (AssistPlayer.getInstance().getPlayPage().equals("home")) {
                        source_page = "feed";
                        UmEventUtils.onEvent(AssistPlayer.getInstance().getContext(), "video_replay", "page", source_page);
                        AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(),
                                Preferences.getUserId(),
                                feedBean == null ? "" : feedBean.getId(),
                                "video_replay", "page",
                                String.valueOf(System.currentTimeMillis()),
                                source_page, "exp", feedBean == null ? "" : feedBean.getAbtype());
                    } else if (AssistPlayer.getInstance().getPlayPage().equals("detail")) {
                        source_page = "detail";
                        UmEventUtils.onEvent(AssistPlayer.getInstance().getContext(), "video_replay", "page", source_page);
                        AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(),
                                Preferences.getUserId(),
                                feedBean == null ? "" : feedBean.getId(),
                                "video_replay", "page",
                                String.valueOf(System.currentTimeMillis()),
                                source_page, "exp", feedBean == null ? "" : feedBean.getAbtype());
                    } else if (AssistPlayer.getInstance().getPlayPage().equals("personal")) {
                        source_page = "profile";
                        UmEventUtils.onEvent(AssistPlayer.getInstance().getContext(), "video_replay", "page", source_page);
                        AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(),
                                Preferences.getUserId(),
                                feedBean == null ? "" : feedBean.getId(),
                                "video_replay", "page",
                                String.valueOf(System.currentTimeMillis()),
                                source_page, "exp", feedBean == null ? "" : feedBean.getAbtype());
                    } else if (AssistPlayer.getInstance().getPlayPage().equals("topicdetail")) {
                        source_page = "topic";
                        UmEventUtils.onEvent(AssistPlayer.getInstance().getContext(), "video_replay", "page", source_page);
                        AppTrackUpload.uploadEvent(feedBean == null ? "" : feedBean.getUuid(),
                                Preferences.getUserId(),
                                feedBean == null ? "" : feedBean.getId(),
                                "video_replay", "page",
                                String.valueOf(System.currentTimeMillis()),
                                source_page, "exp", feedBean == null ? "" : feedBean.getAbtype());
                    }
                    //replay
                    requestReplay(null);
                    // Replay clears "complete_show", so onCoverAttachedToWindow will not bring the
                    // cover back during the replay.
                    setCompleteVisible(false);
                    // Event 114 goes to the other receivers after the replay is requested and the
                    // cover is hidden; the player is then flagged as replayed.
                    notifyReceiverEvent(114, null);

                    AssistPlayer.getInstance().setReplayed(true);

                    break;
                case R.id.cover_player_complete_image_view_back_icon:
                    // The back icon only raises receiver event -100; the cover does not hide
                    // itself here.
                    notifyReceiverEvent(-100, null);
                    break;
                default:
                    break;
            }
        }
    };
}
