/*
 * Writes debug log lines under the tag "songsHD".
 */
package com.drabedex.android.songsHD.internal.util;

import android.util.Log;

public class LogUtils {

    static final String TAG = "songsHD";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
