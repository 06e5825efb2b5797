/*
 * Progress and outcome callbacks from VideoDownloader's transfer thread; cancel can also call
 * onCancel on the caller's thread.
 */
package com.drabedex.android.songsHD.download;

/**
 * 下载进度回调，在下载线程中调用
 */
public interface DownloadTaskListener {

    void onProgress(DownloadTask task, long downloaded, long total);

    void onComplete(DownloadTask task);

    void onPause(DownloadTask task);

    void onCancel(DownloadTask task);

    void onFailure(DownloadTask task, Exception e);
}
