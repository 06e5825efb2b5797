/*
 * Writes SDK log lines under the tag "AppX": plain messages at debug level, exceptions at error
 * level with their stack trace, and AppxErrors as code plus message.
 */
package com.baidu.appx.util;

import android.util.Log;

import com.baidu.appx.error.AppxError;

public class Logger {

    private static final String TAG = "AppX";

    public static void log(final String message) {
        Log.d(TAG, message);
    }

    public static void logException(final Exception e) {
        Log.e(TAG, e.toString(), e);
    }

    public static void logError(final AppxError error) {
        Log.e(TAG, "error " + error.code + ": " + error.message);
    }
}
