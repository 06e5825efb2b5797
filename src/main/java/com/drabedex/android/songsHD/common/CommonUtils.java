/*
 * Small app-wide helpers: int settings and the save path in the private "songsHD" preferences, a
 * local broadcast that ends the loading state, and path logic that tells primary storage apart
 * from an external SD card.
 */
package com.drabedex.android.songsHD.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

public class CommonUtils {

    /**
     * This is the same preferences file that SharedPrefsHelper writes into, so values stored there
     * can be read here.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("songsHD", Context.MODE_PRIVATE);
    }

    /**
     * The value comes before the key in the argument list.
     */
    public static void putInt(Context context, int value, String key) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Returns 0 for keys that were never stored.
     */
    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /**
     * 通知等待数据加载的界面：加载结束
     */
    public static void finishLoading(Context context) {
        Intent intent = new Intent("com.drabedex.android.songsHD:action_finish_loading");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 设置中选择的下载目录，未选择时为""
     */
    public static String getSavePath(Context context) {
        return prefs(context).getString("save_path", "");
    }

    public static String getDefaultPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static boolean isSdCardPath(String path) {
        // Any path outside primary external storage counts as an SD card path, including the ""
        // that getSavePath returns when nothing is set.
        return !path.startsWith(getDefaultPath());
    }

    /**
     * 外置SD卡上本应用可写的目录
     */
    public static String getSdCardPath(String path, Context context) {
        // Each app-specific files directory sits at "<volume>/Android/...". For example, the
        // directory "/storage/1A2B-3C4D/Android/data/p/files" gives the volume root
        // "/storage/1A2B-3C4D", so the path "/storage/1A2B-3C4D/Music" yields that directory plus
        // "/qinbao". Null entries are volumes that are not available, and with no match the path
        // is returned unchanged.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null) {
                String dirPath = dir.getPath();
                int android = dirPath.indexOf("/Android/");
                if (android > 0 && path.startsWith(dirPath.substring(0, android))) {
                    return dirPath + "/qinbao";
                }
            }
        }
        return path;
    }

    public static String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // "…/song.mp4" gives "song"; a name whose only dot comes first, such as ".mp4", is kept
        // whole.
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
