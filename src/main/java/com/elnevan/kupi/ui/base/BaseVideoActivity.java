package com.elnevan.kupi.ui.base;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.FeedListBean;
import com.elnevan.kupi.utils.AlbumNotifyHelper;
import com.elnevan.kupi.utils.ImageUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.video.play.AssistPlayer;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;

import java.io.File;

import kr.co.namee.permissiongen.PermissionGen;

/**
 * Base of the pages whose fragments play in the shared AssistPlayer. While in front the page
 * names itself to the player (getPageName(), given back to the page before when this one is
 * destroyed) and gets its cover and player events; leaving pauses playback unless a fragment asked
 * to keep it playing (setKeepPlaying, when the video continues on the next page), coming back
 * resumes it, and destroying stops the page's own players (stopPlay()). downloadVideo saves a
 * video to DCIM/Camera through the load_video task once storage permission is granted (request
 * code 102, answered by the subclass's @PermissionSuccess(requestCode = 102) method).
 */
public class BaseVideoActivity extends BaseTitleFullScreenActivity
        implements OnReceiverEventListener, OnPlayerEventListener {

    protected String downloadVideoId;

    protected String downloadVideoUrl;

    protected int enterAnim;

    protected int exitAnim;

    private boolean keepPlaying;

    private boolean resumedBefore;

    /**
     * The player's page when this one opened; given back when this one is destroyed.
     */
    private String pageBefore;

    public String getPageName() {
        return "";
    }

    public int getEnterAnim() {
        return enterAnim;
    }

    public int getExitAnim() {
        return exitAnim;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageBefore = AssistPlayer.getInstance().getPlayPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AssistPlayer.getInstance().setPlayPage(getPageName());
        AssistPlayer.getInstance().addOnReceiverEventListener(this);
        AssistPlayer.getInstance().addOnPlayerEventListener(this);
        if (resumedBefore) {
            resumePlay();
        }
        resumedBefore = true;
        keepPlaying = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AssistPlayer.getInstance().removeOnReceiverEventListener(this);
        AssistPlayer.getInstance().removeOnPlayerEventListener(this);
        if (!keepPlaying) {
            pauseVideo();
        }
    }

    @Override
    protected void onDestroy() {
        stopPlay();
        if (getPageName().equals(AssistPlayer.getInstance().getPlayPage())) {
            AssistPlayer.getInstance().setPlayPage(pageBefore);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        if (getEnterAnim() != 0 || getExitAnim() != 0) {
            overridePendingTransition(getEnterAnim(), getExitAnim());
        }
    }

    /**
     * true: the video goes on playing on the next page, so leaving this one does not pause it.
     */
    public void setKeepPlaying(boolean keepPlaying) {
        this.keepPlaying = keepPlaying;
    }

    /**
     * Coming back to the page.
     */
    public void resumePlay() {
        AssistPlayer.getInstance().resume();
    }

    /**
     * Leaving the page.
     */
    public void pauseVideo() {
        AssistPlayer.getInstance().pause();
    }

    /**
     * The page is destroyed; a page whose own players (GIFs) outlive it stops them here. The
     * shared video player is left to the page that plays it next.
     */
    public void stopPlay() {
    }

    /**
     * Events of the player's covers (back, share, download ...), while the page is in front.
     */
    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START) {
            onVideoStart();
        } else if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE) {
            onVideoComplete();
        }
    }

    public void onVideoStart() {
    }

    public void onVideoComplete() {
    }

    /**
     * Saves the video (the watermarked file when there is one) to the album.
     */
    public void downloadVideo(FeedListBean.VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        downloadVideoId = videoInfo.getId();
        downloadVideoUrl = TextUtils.isEmpty(videoInfo.getWatermark()) ? videoInfo.getVideourl() : videoInfo.getWatermark();
        if (TextUtils.isEmpty(downloadVideoUrl)) {
            return;
        }
        PermissionGen.with(this).addRequestCode(102)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Copies the URL given to execute into DCIM/Camera/&lt;name&gt;d.mp4 with the loading dialog up,
     * then registers the file with the media store.
     */
    protected class load_video extends AsyncTask<String, Void, String> {

        private final String fileName;

        public load_video(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(String... urls) {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            File file = new File(dir, fileName + "d.mp4");
            try {
                if (!dir.isDirectory()) {
                    dir.mkdirs();
                }
                ImageUtils.download(urls[0], file);
                return file.getAbsolutePath();
            } catch (Exception e) {
                file.delete();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String path) {
            dismissLoadingDialog();
            if (path == null) {
                ToastUtils.showToast(R.string.save_picture_fail);
                return;
            }
            AlbumNotifyHelper.insertVideoToMediaStore(BaseVideoActivity.this, path, 0L, 0, 0, 0L);
            ToastUtils.showToast(R.string.save_picture_success);
        }
    }
}
