package com.teltavik.rtd.util;

import java.io.File;

/**
 * Small file helpers taking plain paths.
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
}
