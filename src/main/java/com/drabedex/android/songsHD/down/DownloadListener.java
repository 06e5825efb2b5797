/*
 * Turns VideoDownloader callbacks for one video into UI updates. It sets the FileModel's status
 * and progress, posts a notification whose id is the list position, and sends a local broadcast
 * carrying the position and the model. Callbacks arrive on the download thread.
 */
package com.drabedex.android.songsHD.down;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.drabedex.android.songsHD.domain.FileModel;
import com.drabedex.android.songsHD.download.DownloadTask;
import com.drabedex.android.songsHD.download.DownloadTaskListener;

import java.io.File;

/**
 * 下载监听：更新状态、通知栏和广播
 */
class DownloadListener implements DownloadTaskListener {

    final int position;
    final FileModel app;
    final NotificationManagerCompat notificationManager;
    final Context context;

    DownloadListener(int position, FileModel app, NotificationManagerCompat notificationManager, Context context) {
        this.position = position;
        this.app = app;
        this.notificationManager = notificationManager;
        this.context = context;
    }

    @Override
    public void onProgress(DownloadTask task, long downloaded, long total) {
        // Percent of bytes received: 5,000,000 of 20,000,000 gives 25, and a total of zero or less
        // gives 0.
        int progress = total > 0 ? (int) (downloaded * 100 / total) : 0;
        // Updating only when the status or the percent changes keeps notifications to about one
        // per percent instead of one per buffer.
        if (app.getStatus() != FileModel.STATUS_DOWNLOADING || progress != app.getProgress()) {
            update(task, FileModel.STATUS_DOWNLOADING, progress, null);
        }
    }

    @Override
    public void onComplete(DownloadTask task) {
        File part = task.getFile();
        String path = part.getPath();
        // Drops the ".download" suffix, so "song.mp4.download" becomes "song.mp4"; the task's file
        // name must end with that suffix.
        part.renameTo(new File(path.substring(0, path.length() - ".download".length())));
        update(task, FileModel.STATUS_COMPLETE, 100, "下载完成");
        DownloadService.sendComplete(context, app);
    }

    @Override
    public void onPause(DownloadTask task) {
        update(task, FileModel.STATUS_PAUSED, app.getProgress(), "已暂停");
    }

    @Override
    public void onCancel(DownloadTask task) {
        // Removes the notification instead of showing a final state, and leaves the last progress
        // in place.
        notificationManager.cancel(position);
        app.setStatus(FileModel.STATUS_CANCELLED);
        broadcast();
    }

    @Override
    public void onFailure(DownloadTask task, Exception e) {
        update(task, FileModel.STATUS_FAILED, app.getProgress(), "下载失败");
    }

    private void update(DownloadTask task, int status, int progress, String text) {
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(task.getFile().getName().replace(".download", ""));
        // No text means the download is in progress: the notification is ongoing and shows a bar.
        // With text, the user can dismiss it.
        if (text == null) {
            builder.setProgress(100, progress, false).setOngoing(true);
        } else {
            builder.setContentText(text);
        }
        notificationManager.notify(position, builder.build());
        // The model is updated before the broadcast so receivers see the new values.
        app.setProgress(progress);
        app.setStatus(status);
        broadcast();
    }

    private void broadcast() {
        Intent intent = new Intent("com.drabedex.android.songsHD:action_download_broad_cast");
        intent.putExtra("extra_position", position);
        intent.putExtra("extra_app_info", app);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
