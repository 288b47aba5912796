/*
 * Downloads a url to a file on a new thread for each call, and relays progress and then success or
 * failure to the listener through a main-looper Handler. startDown picks the final callback, while
 * download does the request and the copy.
 */
package com.elnevan.kupi.download.httpdownload;

import android.os.Handler;
import android.os.Looper;

import com.elnevan.kupi.download.listener.HttpProgressOnNextListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file on a worker thread and reports to the listener on the main thread.
 */
public class HttpDownManager {

    /**
     * Created lazily; getInstance is synchronized so two first callers cannot each build one.
     */
    private static HttpDownManager instance;

    public static synchronized HttpDownManager getInstance() {
        if (instance == null) {
            instance = new HttpDownManager();
        }
        return instance;
    }

    /**
     * Writes info's url to info's save path. Progress is reported only when the server sends the
     * file's size.
     */
    public void startDown(final DownInfo info, final HttpProgressOnNextListener<DownInfo> listener) {
        // Bound to the main looper, so every callback below runs on the main thread, whichever
        // thread called startDown.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(info, listener, mainHandler);
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                    // Returning here keeps onNext and onComplete from following onError.
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNext(info);
                        listener.onComplete();
                    }
                });
            }
        }).start();
    }

    private void download(DownInfo info, final HttpProgressOnNextListener<DownInfo> listener, Handler mainHandler)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
        try {
            // getResponseCode sends the request. Any status other than 200, 206 included, becomes
            // an IOException that reaches onError.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + info.getUrl());
            }
            // getContentLength gives -1 when the size is unknown or larger than Integer.MAX_VALUE,
            // and that turns off progress reporting below.
            final long total = connection.getContentLength();
            File file = new File(info.getSavePath());
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                // Reads in 8 KB chunks, with one progress post per chunk when the size is known: a
                // 1 MB file posts about 128 updates.
                byte[] buffer = new byte[8192];
                long read = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    read += count;
                    if (total > 0) {
                        // A final copy is needed because the posted Runnable runs later, while
                        // read keeps growing.
                        final long readSoFar = read;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.updateProgress(readSoFar, total);
                            }
                        });
                    }
                }
            } finally {
                // Closed in finally, so the file is released even when a read or write throws.
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
