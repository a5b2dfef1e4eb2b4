/*
 * Writes error-level log lines under one fixed tag.
 */
package com.pelvera.xiangli.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "xiangli";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
