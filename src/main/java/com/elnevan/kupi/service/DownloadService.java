/*
 * Downloads a file from a URL given in the intent into the app's download directory and, on
 * success, starts installing it as an APK. onStartCommand fills the shared DownInfo with the URL
 * and a save path built from the last URL segment. startDownload then hands it to HttpDownManager
 * with a listener that drives a progress notification, installs the file on onNext and shows a
 * toast on error. On onComplete the listener cancels the notification and stops the service.
 */
package com.elnevan.kupi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.elnevan.kupi.download.httpdownload.DownInfo;
import com.elnevan.kupi.download.httpdownload.HttpDownManager;
import com.elnevan.kupi.download.listener.HttpProgressOnNextListener;
import com.elnevan.kupi.download.updateutils.ApkUtils;
import com.elnevan.kupi.download.updateutils.NotificationBarUtil;
import com.elnevan.kupi.download.updateutils.NotificationHelper;
import com.elnevan.kupi.download.updateutils.StorageUtils;

import java.io.File;

public class DownloadService extends Service {
    /**
     * One instance for the service's whole lifetime; each start overwrites its URL and save path.
     */
    private DownInfo downInfo;
    private NotificationHelper notificationHelper;
    /**
     * Last percentage drawn, so the notification is redrawn only when the whole-number percent
     * changes.
     */
    private int lastProgress = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downInfo = new DownInfo();
        notificationHelper = new NotificationHelper(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        if (intent == null) {
            // A null intent carries no URL, so this start request is ended right away.
            stopSelf(startId);
            return super.onStartCommand(intent, flags, startId);
        }
        String downloadUrl = intent.getStringExtra("downloadUrl");
        downInfo.setUrl(downloadUrl);
        //获取下载目录
        File SDCardRoot = StorageUtils.getDownloadDirectory(DownloadService.this);
        //获取下载文件名字
        String filename = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1,
                downloadUrl.length());
        // The name is the text after the last slash: "a/b/app.apk" gives "app.apk". With no slash,
        // lastIndexOf returns -1 and the whole URL is used.
        File fileName = new File(SDCardRoot, filename);
        downInfo.setSavePath(fileName.getAbsolutePath());
        startDownload();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload() {
        HttpDownManager.getInstance().startDown(downInfo, new HttpProgressOnNextListener<DownInfo>() {
            @Override
            public void onNext(DownInfo t) {
                NotificationBarUtil.setExpanded(DownloadService.this, false);
                ApkUtils.installApk(DownloadService.this, new File(t.getSavePath()));
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(DownloadService.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                notificationHelper.cancel();
                stopSelf();
            }

            @Override
            public void updateProgress(long readTimeCount, long downloadTotalLength) {
                // Whole-number percent of bytes read: 512 of 2048 gives 51200 / 2048 = 25.
                // Multiplying before dividing keeps the fraction from truncating to 0, and the
                // long arithmetic holds the product before the cast.
                int progress = (int) (readTimeCount * 100 / downloadTotalLength);
                if (progress != lastProgress) {
                    notificationHelper.updateProgress(progress);
                }
                lastProgress = progress;
            }
        });
    }
}
