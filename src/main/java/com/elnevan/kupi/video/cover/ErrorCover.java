/*
 * Shows a no-network, mobile-network or playback-failure hint over the player, and turns a tap on
 * the retry image into a retry or resume request. Player errors, network values from the group
 * producer, a new data source and attaching to the window all go through onNetworkState or
 * showError. These set the `state` field, and retryPlay later switches on it. savedIntData keeps
 * the last timer value and is sent as int_data with every retry or resume request. showErrorText
 * writes to mErrorInfo, which is only set between onReceiverBind and onReceiverUnBind.
 */
package com.elnevan.kupi.video.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.utils.NetworkUtils;
import com.elnevan.kupi.KuPiApplication;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.video.play.AssistPlayer;

public class ErrorCover extends BaseCover {

    /**
     * The four view fields are assigned by ButterKnife.bind in onReceiverBind and set to null by
     * unbind; only mErrorInfo is written in this class, and both retry views send their clicks to
     * onViewClick.
     */
    @BindView(R.id.tv_error_info)
    TextView mInfo;
    @BindView(R.id.tv_retry)
    TextView mRetry;
    @BindView(R.id.tv_info)
    TextView mErrorInfo;
    @BindView(R.id.iv_retry)
    ImageView mRetryBtn;

    private Unbinder unbinder;

    /**
     * Mirrors the last showError call; onErrorEvent uses it to avoid replacing a visible hint's
     * text, and onProducerData uses it to decide whether wifi should trigger a retry.
     */
    private boolean errorShown;
    /**
     * Holds int_arg1 from the latest timer update and is reset to 0 when a new data source is set,
     * so a retry for a new source sends 0 rather than the old source's value.
     */
    private int savedIntData;

    /**
     * stateFailed comes from onErrorEvent. stateNoNetwork and stateMobile come from onNetworkState.
     * stateIdle is set whenever the hint is hidden, and retryPlay does nothing in it.
     */
    final int stateFailed = -1;
    final int stateIdle = 0;
    final int stateMobile = 1;
    final int stateNoNetwork = 2;
    int state = stateIdle;

    public ErrorCover(Context context) {
        super(context);
    }


    @Override
    public View onCreateCoverView(Context context) {
        return View.inflate(context, R.layout.layout_error_cover, null);
    }

    @Override
    protected void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();
        // Re-checks the network on attach, so a cover added while offline or on mobile data shows
        // its hint at once, provided network_resource is true.
        onNetworkState(NetworkUtils.getNetworkState(getContext()));
    }

    @Override
    public int getCoverLevel() {
        return levelHigh(0);
    }

    @Override
    public void onReceiverEvent(int code, Bundle bundle) {

    }

    @Override
    public void onPlayerEvent(int code, Bundle bundle) {
        switch (code) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_TIMER_UPDATE:
                // Each timer update overwrites the value; this relies on the event always carrying
                // a non-null bundle.
                savedIntData = bundle.getInt("int_arg1");
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET:
                savedIntData = 0;
                // A new source re-runs the network check, so starting a video on mobile data shows
                // the mobile hint again unless mobilePlayAllowed is already set.
                onNetworkState(NetworkUtils.getNetworkState(getContext()));
                break;
        }
    }

    @Override
    public void onErrorEvent(int code, Bundle bundle) {
        // state changes even when a hint is already visible, so a visible mobile hint keeps its
        // text but a tap now takes the retry path instead of the resume path.
        state = stateFailed;
        if( ! errorShown){
            showErrorText("播放失败，点击重试");
            showError(true);
        }
    }

    /**
     * Reacts to network state changes reported through the group value.
     */
    @Override
    public void onProducerData(String key, Object value) {
        super.onProducerData(key, value);
        if ("network_state".equals(key)) {
            // This local shadows the `state` field, so the code below must use this.state for the
            // cover state; a value that is not an Integer makes the cast throw ClassCastException.
            int state = (int) value;
            // When wifi returns while the hint is visible, requestRetry is called with the saved
            // value before onNetworkState hides the hint.
            if (state == NetworkUtils.NETWORK_WIFI && errorShown) {
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_data", savedIntData);
                // The retry is requested first, and onNetworkState then hides the hint, which also
                // resets state to stateIdle.
                requestRetry(bundle);
            }
            onNetworkState(state);
        }
    }

    /**
     * Shows a hint for no network or mobile network, hides the error on wifi.
     */
    private void onNetworkState(int state) {
        // Nothing is shown or hidden unless getGroupValue().getBoolean("network_resource") returns
        // true.
        if(! getGroupValue().getBoolean("network_resource"))
            return ;

        String msg = "";
        // A negative network value is handled as no network, for example -1 gives the no-network
        // text and stateNoNetwork.
        if (state < 0) {
            msg = "无网络！点击重试";
            this.state = stateNoNetwork;
        } else if (state == NetworkUtils.NETWORK_WIFI) { // wifi
            // On wifi any visible hint, including a failure hint, is hidden; the text is left
            // unchanged in both branches.
            if(errorShown) {
                showError(false);
                return;
            } else {
                return ;
            }
        } else { // mobile
            // After a mobile retry sets KuPiApplication.mobilePlayAllowed, the mobile hint is no longer shown.
            if( KuPiApplication.mobilePlayAllowed)
                return ;
            msg = "您正在使用移动网络！";
            this.state = stateMobile;
        }
        // Only the no-network and mobile cases reach this point.
        showErrorText(msg);
        showError(true);
    }

    private void showError(boolean show) {
        errorShown = show;
        setCoverVisibility(show ? View.VISIBLE : View.GONE);
        // Hiding always resets state to stateIdle, so a tap does nothing until a new hint sets a
        // state again; showing sends receiver event -111 with a null bundle.
        if( ! show)
            state = stateIdle;
        else
            notifyReceiverEvent(-111, null);

        // Publishes visibility under error_show so other receivers in the group can read it.
        getGroupValue().putBoolean("error_show", show);
    }

    private void showErrorText(String text) {
        mErrorInfo.setText(text);
    }


    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        //使用ButterKnife进行绑定
        unbinder = ButterKnife.bind(this, getView());
    }

    @Override
    public void onReceiverUnBind() {
        // unbinder is set only in onReceiverBind; a second unbind throws IllegalStateException
        // from the binding class, and unbinding without an earlier bind throws
        // NullPointerException.
        super.onReceiverUnBind();
        //释放绑定
        unbinder.unbind();
    }

    @OnClick({R.id.tv_retry, R.id.iv_retry})
    public void onViewClick(View view) {
        int viewId = view.getId();

        switch (viewId) {
            case R.id.iv_retry:
                // mBean may be null, and every tracking argument then falls back to an empty
                // string.
                FeedListBean mBean = Preferences.getObject("feed_bean", FeedListBean.class);
                // Play page names map to tracking labels: home to feed, detail to detail, personal
                // to profile, topicdetail to topic; any other page skips tracking but still
                // retries; a null play page throws here.
                if( AssistPlayer.getInstance().getPlayPage().equals("home")){
                    UmEventUtils.onEvent(AssistPlayer.getInstance().getContext(), "video_retry", "page", "feed");
                    AppTrackUpload.uploadEvent(mBean == null?"":mBean.getUuid(), Preferences.getUserId() ,
                            mBean == null? "":mBean.getId(), "video_retry", "page", String.valueOf(System.currentTimeMillis()), "feed",
                            "exp", mBean == null? "":mBean.getAbtype());

                }else if(AssistPlayer.getInstance().getPlayPage().equals("detail")){
                    UmEventUtils.onEvent(AssistPlayer.getInstance().getContext(), "video_retry", "page", "detail");
                    AppTrackUpload.uploadEvent(mBean == null?"":mBean.getUuid(), Preferences.getUserId() ,
                            mBean == null? "":mBean.getId(), "video_retry", "page", String.valueOf(System.currentTimeMillis()), "detail",
                            "exp", mBean == null? "":mBean.getAbtype());

                }else if(AssistPlayer.getInstance().getPlayPage().equals("personal")){
                    UmEventUtils.onEvent(AssistPlayer.getInstance().getContext(), "video_retry", "page", "profile");
                    AppTrackUpload.uploadEvent(mBean == null?"":mBean.getUuid(), Preferences.getUserId() ,
                            mBean == null? "":mBean.getId(), "video_retry", "page", String.valueOf(System.currentTimeMillis()), "profile",
                            "exp", mBean == null? "":mBean.getAbtype());

                }else if(AssistPlayer.getInstance().getPlayPage().equals("topicdetail")){
                    UmEventUtils.onEvent(AssistPlayer.getInstance().getContext(), "video_retry", "page", "topic");
                    AppTrackUpload.uploadEvent(mBean == null?"":mBean.getUuid(), Preferences.getUserId() ,
                            mBean == null? "":mBean.getId(), "video_retry", "page", String.valueOf(System.currentTimeMillis()), "topic",
                            "exp", mBean == null? "":mBean.getAbtype());

                }

                // Runs after whichever tracking branch matched, or none of them.
                retryPlay();
                break;
        }
    }

    /**
     * The bundle carries savedIntData under int_data; in stateIdle no case matches and the bundle
     * is not used.
     */
    private void retryPlay(){
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_data", savedIntData);
        switch (state){
            // A failure and no network are both handled by hiding the hint and asking for a retry.
            case stateFailed:
            case stateNoNetwork:
                showError(false);
                requestRetry(bundle);
                break;
            case stateMobile:
                // The global flag makes onNetworkState skip the mobile hint from now on, and
                // playback is resumed instead of retried.
                KuPiApplication.mobilePlayAllowed = true;
                showError(false);
                requestResume(bundle);
                break;
        }
    }
}
