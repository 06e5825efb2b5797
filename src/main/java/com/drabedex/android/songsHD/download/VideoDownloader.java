/*
 * Runs each download on its own Transfer thread, kept in a map by tag. Pausing or cancelling only
 * sets a flag that the copy loop checks before each read, and the thread then reports the outcome
 * itself. Paused and failed transfers stay in the map with running false, so start or toggle
 * resumes them from the partial file's length; completed and cancelled ones are removed.
 */
package com.drabedex.android.songsHD.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 视频下载：每个任务一个线程，按tag保存
 */
public class VideoDownloader {

    /**
     * Values of Transfer.stop: keep reading, stop and keep the file, or stop and delete it.
     */
    private static final int RUN = 0;
    private static final int PAUSE = 1;
    private static final int CANCEL = 2;

    private static final VideoDownloader instance = new VideoDownloader();

    /**
     * A concurrent map because caller threads and transfer threads both change it, and pauseAll
     * and cancelAll can iterate while cancel removes entries.
     */
    private final Map<String, Transfer> transfers = new ConcurrentHashMap<>();

    public static VideoDownloader getInstance() {
        return instance;
    }

    public String getTaskKey(String tag) {
        return tag;
    }

    public boolean isIdle(String key) {
        Transfer transfer = transfers.get(key);
        // Idle means nothing is transferring for that key: either there is no entry, or the entry
        // has paused, failed or finished.
        return transfer == null || !transfer.running;
    }

    public List<DownloadTask> getRunningTasks() {
        List<DownloadTask> running = new ArrayList<>();
        for (Transfer transfer : transfers.values()) {
            if (transfer.running) {
                running.add(transfer.task);
            }
        }
        return running;
    }

    public void start(DownloadTask task, String tag, DownloadTaskListener listener) {
        // A running transfer for the tag makes this call a no-op, so no tag ever has two threads
        // writing its file.
        if (!isIdle(getTaskKey(tag))) {
            return;
        }
        // A Thread cannot be started twice, so each start or resume creates a new Transfer that
        // replaces the old entry.
        Transfer transfer = new Transfer(tag, task, listener);
        transfers.put(getTaskKey(tag), transfer);
        transfer.start();
    }

    public void pause(String tag) {
        Transfer transfer = transfers.get(getTaskKey(tag));
        if (transfer != null && transfer.running) {
            transfer.stop = PAUSE;
        }
    }

    public void toggle(String tag) {
        Transfer transfer = transfers.get(getTaskKey(tag));
        if (transfer == null) {
            return;
        }
        if (transfer.running) {
            pause(tag);
        } else {
            // Restarts with the stored task and listener; when there is no entry, as after a
            // cancel or a completion, nothing happens.
            start(transfer.task, tag, transfer.listener);
        }
    }

    public void pauseAll() {
        for (String tag : transfers.keySet()) {
            pause(tag);
        }
    }

    public void cancel(String tag) {
        // Removed first, so no later start or toggle can bring it back.
        Transfer transfer = transfers.remove(getTaskKey(tag));
        if (transfer == null) {
            return;
        }
        if (transfer.running) {
            transfer.stop = CANCEL;
        } else {
            // With no thread left to report, the partial file is deleted and onCancel is called
            // here, on the caller's thread.
            transfer.task.getFile().delete();
            transfer.listener.onCancel(transfer.task);
        }
    }

    public void cancelAll() {
        for (String tag : transfers.keySet()) {
            cancel(tag);
        }
    }

    private class Transfer extends Thread {

        final String tag;
        final DownloadTask task;
        final DownloadTaskListener listener;
        /**
         * Written by caller threads and read by the transfer thread, hence volatile.
         */
        volatile boolean running = true;
        volatile int stop = RUN;

        Transfer(String tag, DownloadTask task, DownloadTaskListener listener) {
            this.tag = tag;
            this.task = task;
            this.listener = listener;
        }

        @Override
        public void run() {
            File file = task.getFile();
            HttpURLConnection connection = null;
            try {
                task.folder.mkdirs();
                connection = (HttpURLConnection) new URL(task.url).openConnection();
                // 续传：已暂停留下的部分文件只请求余下的字节
                long downloaded = file.length();
                if (downloaded > 0) {
                    // For example, a 4,000,000-byte partial file asks for "bytes=4000000-", and a
                    // 206 reply is appended from there.
                    connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
                }
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code + " from " + task.url);
                }
                // A 200 means the server ignored the range and is sending the whole file, so
                // counting restarts at 0 and the file is opened without append, which overwrites
                // it.
                if (code == HttpURLConnection.HTTP_OK) {
                    downloaded = 0;
                }
                // With 4,000,000 bytes kept and 6,000,000 announced, the total is 10,000,000; an
                // unknown length counts as -1.
                long total = downloaded + connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, downloaded > 0)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while (stop == RUN && (count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        downloaded += count;
                        listener.onProgress(task, downloaded, total);
                    }
                }
                // cancel在读完之后才到时已把任务移除，按取消处理
                boolean complete = stop == RUN && transfers.remove(getTaskKey(tag), this);
                // Cleared before the listener runs, so a listener that calls start or toggle finds
                // the task idle.
                running = false;
                if (complete) {
                    listener.onComplete(task);
                } else if (stop == PAUSE) {
                    listener.onPause(task);
                } else {
                    // A cancel deletes the partial file here, while a pause keeps it for resuming.
                    file.delete();
                    listener.onCancel(task);
                }
            } catch (IOException e) {
                // The entry and the partial file remain, so a later start resumes from the bytes
                // already kept.
                running = false;
                listener.onFailure(task, e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
