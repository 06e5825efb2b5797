/*
 * Writes string settings into the same "songsHD" preferences that CommonUtils reads. getInstance
 * builds a new wrapper on each call, and each put is applied asynchronously.
 */
package com.drabedex.android.songsHD.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {

    private final SharedPreferences prefs;

    private SharedPrefsHelper(Context context) {
        prefs = CommonUtils.prefs(context);
    }

    public static SharedPrefsHelper getInstance(Context context) {
        return new SharedPrefsHelper(context);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
