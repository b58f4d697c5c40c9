/*
 * Stand-in for xUtils' LogUtils (not served): logs through android.util.Log, one flag per level.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    /**
     * Every message goes under this fixed tag, whereas xUtils builds each tag from the caller's
     * class, method and line.
     */
    private static final String TAG = "lngh";

    public static boolean allowD = true;
    public static boolean allowE = true;
    public static boolean allowI = true;
    public static boolean allowV = true;
    public static boolean allowW = true;

    public static void d(String msg) {
        if (allowD) Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (allowE) Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (allowI) Log.i(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        if (allowV) Log.v(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        if (allowW) Log.w(TAG, String.valueOf(msg));
    }
}
