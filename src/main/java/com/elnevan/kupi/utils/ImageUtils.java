package com.elnevan.kupi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Saves pictures: to the album (DCIM/Camera, handed to the media scanner) or, for an upload,
 * to a file. Downloads run on the caller's thread, which must not be the main one.
 */
public class ImageUtils {

    /**
     * Saves a GIF from its URL to the album, byte for byte.
     */
    public static boolean saveGif(String url, Context context) {
        File file = albumFile(".gif");
        try {
            download(url, file);
        } catch (IOException e) {
            file.delete();
            return false;
        }
        addToMediaStore(context, file, "image/gif");
        return true;
    }

    /**
     * Saves a picture from its URL to the album.
     */
    public static boolean saveImage(Context context, String url) {
        return saveBitmap(context, getBitmapFromUrl(url));
    }

    /**
     * Copies what the URL serves into the file, byte for byte. Both streams are closed whatever
     * happens; a partial file is left for the caller to delete.
     */
    public static void download(String url, File file) throws IOException {
        InputStream input = new URL(url).openStream();
        try {
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
    }

    /**
     * Closes a download's stream if it was opened, ignoring a failure to close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public static Bitmap getBitmapFromUrl(String url) {
        try {
            InputStream input = new URL(url).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Saves a bitmap to the album as JPEG.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File file = albumFile(".jpg");
        if (!writeJpeg(bitmap, file)) {
            return false;
        }
        addToMediaStore(context, file, "image/jpeg");
        return true;
    }

    /**
     * Writes a bitmap to &lt;external storage&gt;/&lt;name&gt;.jpg and returns its path, or null.
     */
    public static String saveBitmap(String name, Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory(), name + ".jpg");
        return writeJpeg(bitmap, file) ? file.getAbsolutePath() : null;
    }

    private static File albumFile(String suffix) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + suffix);
    }

    private static boolean writeJpeg(Bitmap bitmap, File file) {
        try {
            OutputStream output = new FileOutputStream(file);
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            output.close();
            return written;
        } catch (IOException e) {
            return false;
        }
    }

    private static void addToMediaStore(Context context, File file, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
    }
}
