package com.teltavik.rtd.lngh.widget;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cache folders.
 */
public class CacheUtils {

    /** Deletes everything in the internal and the external cache folder. */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }
}
