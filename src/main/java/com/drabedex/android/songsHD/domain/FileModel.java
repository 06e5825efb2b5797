/*
 * Download state of one video URL. The status uses the STATUS constants and is 0 before any
 * update, and progress is a percentage from 0 to 100. It is Serializable so DownloadListener can
 * put it in a broadcast Intent.
 */
package com.drabedex.android.songsHD.domain;

import java.io.Serializable;

/**
 * 下载的视频，状态和进度由下载监听更新
 */
public class FileModel implements Serializable {

    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_COMPLETE = 3;
    public static final int STATUS_FAILED = 4;
    public static final int STATUS_CANCELLED = 5;

    private final String url;
    private int status;
    private int progress;

    public FileModel(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
