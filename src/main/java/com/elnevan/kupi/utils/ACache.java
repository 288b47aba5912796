/*
 * Stores each Serializable in a file named by its key's hashCode inside one cache subdirectory.
 * get creates that directory, put overwrites the file, getAsObject reads it back, and clear
 * deletes every file.
 */
package com.elnevan.kupi.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 文件缓存：每个 key 一个文件，保存在应用缓存目录的 ACache 下
 */
public class ACache {

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        // The result is ignored; a directory that already exists is fine.
        dir.mkdirs();
        return new ACache(dir);
    }

    public void put(String key, Serializable value) {
        // The stream is closed by try-with-resources; a write failure is only printed and the
        // caller is not told.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有缓存或读取失败时为 null
     */
    public Object getAsObject(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void clear() {
        // listFiles returns null if the directory is missing, which leaves nothing to delete.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File file(String key) {
        // Keys with equal hashCode share one file, for example "Aa" and "BB" (both 2112), and the
        // latest put wins. A null key throws a NullPointerException.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }
}
