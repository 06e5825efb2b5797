/*
 * Returns the "appx" directory on primary external storage, or null when that storage is not
 * mounted; ImageLoader treats null as a failure.
 */
package com.baidu.appx.util;

import java.io.File;

import android.os.Environment;

public class StorageUtil {

    /**
     * SDK在外部存储上的目录，外部存储未挂载时为null
     */
    public static String getBaseDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "appx";
    }
}
