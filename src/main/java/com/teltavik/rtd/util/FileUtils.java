package com.teltavik.rtd.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small file helpers taking plain paths, and the copy of what the system's picker hands over.
 */
public class FileUtils {

    /** The part of the URL after its last '/', e.g. "a.mp4" for "http://host/v/a.mp4". */
    public static String getFileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /** Deletes the folder with everything in it. */
    public static void deleteDir(String path) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child.getPath());
                } else {
                    child.delete();
                }
            }
        }
        dir.delete();
    }

    /**
     * Copies the content a picker chose (a content: or file: address) into a new file in the
     * app's "picked" folder, for code that needs a path; returns the path.
     */
    public static String copyPicked(Context context, Uri content) throws IOException {
        File file = new File(context.getFilesDir(), "picked" + File.separator + CommonUtils.randomUuid());
        file.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(content);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }
}
