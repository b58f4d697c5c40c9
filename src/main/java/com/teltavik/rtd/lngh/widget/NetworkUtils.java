package com.teltavik.rtd.lngh.widget;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers: the network check, document viewer intents, dp conversion, double-tap guard
 * and file copy. init(Context) must run first (the Application does it).
 */
public class NetworkUtils {
    private static Context context;
    private static long lastClickTime;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    /** True when there is no connected network; callers send only when this is false. */
    public static boolean isNetworkUnavailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    /** True for a second tap within one second of the last accepted one. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void copyFile(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public static Intent getPdfFileIntent(Uri uri) {
        return viewIntent(uri, "application/pdf");
    }

    public static Intent getWordFileIntent(Uri uri) {
        return viewIntent(uri, "application/msword");
    }

    public static Intent getPptFileIntent(Uri uri) {
        return viewIntent(uri, "application/vnd.ms-powerpoint");
    }

    public static Intent getExcelFileIntent(Uri uri) {
        return viewIntent(uri, "application/vnd.ms-excel");
    }

    /** Opens the file in a viewer app, with read access to a content URI. */
    private static Intent viewIntent(Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, mimeType);
        return intent;
    }
}
