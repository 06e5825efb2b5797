/*
 * Downloads images on background threads into a per-URL file under the SDK's Images directory and
 * reports the local path on the main thread. A file already on disk is returned without any
 * request. Callers can suppress pending callbacks by key: load records the key's cancel count when
 * it starts, and the main-thread callback fires only if that count is still the same.
 */
package com.baidu.appx.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;

import android.os.Handler;
import android.os.Looper;

/**
 * 图片下载与本地缓存，回调在主线程执行。
 */
public class ImageLoader {

    public interface Callback {
        void onFinish(final Error error, final String url, final String localPath);
    }

    private static final ImageLoader instance = new ImageLoader();

    /** 每个key被取消的次数，取消前发起的加载不再回调 */
    private final HashMap<String, Integer> cancelCounts = new HashMap<String, Integer>();

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * Uses a null key, so only cancel(null) suppresses these callbacks.
     */
    public void download(final String url, final Callback callback) {
        load(url, null, callback);
    }

    public void load(final String url, final String key, final Callback callback) {
        // Captured on the calling thread before the work starts, so any cancel issued after this
        // call is detected.
        final int cancelCount = cancelCount(key);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                Error error = null;
                File file = null;
                try {
                    file = fetch(url);
                }
                catch (Exception e) {
                    error = new Error("image load failed: " + url, e);
                }
                final Error finalError = error;
                // On failure the path is null and error wraps the cause; on success error is null.
                final String localPath = error == null ? file.getPath() : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked only after the download has finished: cancelling stops the
                        // callback, not the download.
                        if (cancelCount(key) == cancelCount) {
                            callback.onFinish(finalError, url, localPath);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Missing keys count as 0. For example, a load with key "k" captures 0, cancel("k") raises the
     * count to 1, and that load's callback is skipped, while a load started afterwards captures 1
     * and still fires.
     */
    public void cancel(final String key) {
        cancelCounts.put(key, cancelCount(key) + 1);
    }

    private int cancelCount(final String key) {
        Integer count = cancelCounts.get(key);
        return count == null ? 0 : count;
    }

    /**
     * 下载到SDK的图片目录，文件名取自URL，已下载的不再请求
     */
    private File fetch(final String url) throws Exception {
        String baseDir = StorageUtil.getBaseDir();
        // Without mounted external storage there is nowhere to cache, so the load ends with an
        // error.
        if (baseDir == null) {
            throw new IllegalStateException("external storage not mounted");
        }
        // The file name is the hex MD5 of the whole URL, so the same URL always maps to the same
        // file, and URLs ending in the same file name do not collide.
        byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
        File file = new File(baseDir + File.separator + "Images", new BigInteger(1, digest).toString(16));
        // On a cache hit no request is made, so a changed image at the same URL is not fetched
        // again.
        if (file.exists()) {
            return file;
        }
        file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 每次下载写自己的临时文件，同一URL同时加载时互不覆盖
        File part = File.createTempFile(file.getName(), ".part", file.getParentFile());
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte buffer[] = new byte[1024];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            // The image reaches the cached path only through this rename, so a partly written
            // image is never found there.
            if (!part.renameTo(file)) {
                throw new IllegalStateException("rename failed: " + part);
            }
        }
        finally {
            connection.disconnect();
            // Runs on every path: after a successful rename the temp file is already gone;
            // otherwise this removes the partial download.
            part.delete();
        }
        return file;
    }
}
