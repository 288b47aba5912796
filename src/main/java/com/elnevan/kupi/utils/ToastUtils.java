/*
 * Shows a short toast from a text or a string resource, using the application context so that
 * callers need no Activity.
 */
package com.elnevan.kupi.utils;

import android.widget.Toast;

import com.elnevan.kupi.KuPiApplication;

/**
 * 短时 Toast
 */
public class ToastUtils {

    public static void showToast(String message) {
        Toast.makeText(KuPiApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        Toast.makeText(KuPiApplication.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
