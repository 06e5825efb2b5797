/*
 * Runs downloads as a started service: callers use the static send helpers to start it with an
 * explicit intent whose action string and extras select the work. onStartCommand then either
 * passes the action to the shared VideoDownloader singleton or relays it as a local broadcast.
 * onCreate resolves the save folder and creates it, and startDownload resolves it again on every
 * download so the current setting is used. Each new download becomes a DownloadTask built from the
 * file's URL, paired with a DownloadListener that gets the position, model and notification
 * manager. Destroying the service pauses every task.
 */
package com.drabedex.android.songsHD.down;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.drabedex.android.songsHD.common.CommonUtils;
import com.drabedex.android.songsHD.domain.FileModel;
import com.drabedex.android.songsHD.download.VideoDownloader;
import com.drabedex.android.songsHD.download.DownloadTask;
import com.drabedex.android.songsHD.download.DownloadTaskBuilder;

import java.io.File;

public class DownloadService extends Service {

    static final String TAG = DownloadService.class.getSimpleName();

    private NotificationManagerCompat notificationManager;
    private VideoDownloader downloader;

    /**
     * Static folder shared by all instances, set in onCreate and overwritten by each
     * startDownload; it always ends in qinbao/mp4 under the resolved base path.
     */
    static File saveDir;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only through
        // startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloader = VideoDownloader.getInstance();
        notificationManager = NotificationManagerCompat.from(getApplicationContext());
        // An empty setting falls back to the default path. An SD card setting is mapped through
        // getSdCardPath with every "/qinbao" segment removed, so appending "qinbao/mp4" below adds
        // that segment only once; a mapped ".../qinbao" ends up as ".../qinbao/mp4".
        String savePath =CommonUtils.getSavePath(this);
        if (savePath.length() == 0) {
            savePath= CommonUtils.getDefaultPath();
        } else if(CommonUtils.isSdCardPath(savePath)){
            savePath= CommonUtils.getSdCardPath(savePath,this).replace("/qinbao","");
        }
        saveDir = new File(savePath, "qinbao/mp4");
        if (!saveDir.exists()) {
            // Creates any missing parent folders as well.
            saveDir.mkdirs();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tasks are paused, not cancelled, when the service is destroyed.
        downloader.pauseAll();
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can redeliver a null intent when it restarts the service; that case goes
        // straight to the default handling.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getAction();
        // Extras are read for every action. When they are absent, position is 0 and the model and
        // tag are null; an intent from sendCancel, for example, carries only the tag.
        int position = intent.getIntExtra("extra_position", 0);
        FileModel app = (FileModel) intent.getSerializableExtra("extra_app_info");
        String tag = intent.getStringExtra("extra_tag");
        if (action.equals("com.drabedex.android.songsHD:action_download")) {
            startDownload(position, app, tag);
        } else if (action.equals("com.drabedex.android.songsHD:action_pause")) {
            pauseTask(tag);
        } else if (action.equals("com.drabedex.android.songsHD:action_cancel")) {
            cancelTask(tag);
        } else if (action.equals("com.drabedex.android.songsHD:action_pause_all")) {//停止所有任务
            pauseAll();
        } else if (action.equals("com.drabedex.android.songsHD:action_cancel_all")) {
            cancelAll();
        } else if (action.equals("com.drabedex.android.songsHD:action_pause_all_other")) {
            // This action starts the given task exclusively or toggles it; see queueOrStart.
            queueOrStart(position, app, tag);
        } else if (action.equals("com.drabedex.android.songsHD:action_alert_show")) {
            broadcastAlert(tag);
        }else if (action.equals("com.drabedex.android.songsHD:action_Complete")){
            broadcastComplete(app);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Keeps to one running task when starting. If the task for this tag is idle, every running
     * task is paused before it starts; otherwise the tag is passed to toggle instead of starting
     * again. Example: with two tasks running and an idle tag, both are paused and the new one
     * starts.
     */
    private void queueOrStart(int position, FileModel app, String tag) {
        String taskId = downloader.getTaskKey(tag);
        if (downloader.isIdle(taskId)) {
            System.out.println("==============11==");
            if (downloader.getRunningTasks().size() > 0) {
                System.out.println("==============22==");
                downloader.pauseAll();
            } else {
                System.out.println("==============33==");
            }
            startDownload(position, app, tag);
        } else {
            System.out.println("==============44==");
            downloader.toggle(tag);
        }
    }

    private void pauseTask(String tag) {
        downloader.pause(tag);
    }

    private void pauseAll() {
        downloader.pauseAll();
    }

    private void cancelTask(String tag) {
        downloader.cancel(tag);
    }
    private void cancelAll() {
        downloader.cancelAll();
    }

    private void startDownload(int position, FileModel app, String tag) {
        // Appends ".mp4.download" to the name derived from the URL, so a base name "clip" becomes
        // "clip.mp4.download".
        String fileName = CommonUtils.getFileName(app.getUrl()) + ".mp4" + ".download";
        // Same resolution as onCreate, repeated so the current setting is used; unlike onCreate,
        // the folder is not created here.
        String savePath =CommonUtils.getSavePath(this);
        if (savePath.length() == 0) {
            savePath= CommonUtils.getDefaultPath();
        } else if(CommonUtils.isSdCardPath(savePath)){
            savePath= CommonUtils.getSdCardPath(savePath,this).replace("/qinbao","");
            System.out.println("=================downpath33="+savePath);
        }
        System.out.println("=================downpath22="+savePath);
        saveDir = new File(savePath, "qinbao/mp4");
        DownloadTask task = new DownloadTaskBuilder()
                .setName(fileName)
                .setUrl(app.getUrl())
                .setFolder(saveDir)
                .build();

        // A fresh listener is made for each download and given the application context rather than
        // the service.
        DownloadListener taskListener = new DownloadListener(position, app, notificationManager, getApplicationContext());
        // The tag identifies this task for later pause, cancel and toggle calls.
        downloader.start(task, tag, taskListener);
    }

    /**
     * Relays the alert action to in-process receivers under the same action string and tag.
     */
    void broadcastAlert(String tag) {
        Intent intent = new Intent();
        intent.setAction("com.drabedex.android.songsHD:action_alert_show");
        intent.putExtra("extra_tag", tag);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    /**
     * Re-broadcasts a completion under the download broadcast action, with the finished model
     * attached and position fixed at 0.
     */
    void broadcastComplete( FileModel app) {
        Intent intent = new Intent();
        intent.setAction("com.drabedex.android.songsHD:action_download_broad_cast");
        intent.putExtra("extra_app_info", app);
        intent.putExtra("extra_position", 0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    /**
     * Builds the explicit intent that starts a download; startService first creates the service if
     * it is not running.
     */
    public static void sendDownload(Context context, int position, String tag, FileModel app) {
        Intent service = new Intent(context, DownloadService.class);
        service.setAction("com.drabedex.android.songsHD:action_download");
        service.putExtra("extra_position", position);
        service.putExtra("extra_tag", tag);
        service.putExtra("extra_app_info", app);
        context.startService(service);
    }
    /**
     * Routes a completion through the service so that broadcastComplete re-broadcasts it.
     */
    public static void sendComplete(Context context, FileModel app) {
        Intent service = new Intent(context, DownloadService.class);
        service.setAction("com.drabedex.android.songsHD:action_Complete");
        service.putExtra("extra_position", 0);
        service.putExtra("extra_app_info", app);
        context.startService(service);
    }
    /**
     * Sends only the tag, which is all that cancelTask needs.
     */
    public static void sendCancel(Context context, String tag) {
        Intent service = new Intent(context, DownloadService.class);
        service.setAction("com.drabedex.android.songsHD:action_cancel");
        service.putExtra("extra_tag", tag);
        context.startService(service);
    }

    /**
     * Asks the service to rebroadcast an alert for this tag.
     */
    public static void sendAlertShow(Context context, String tag) {
        Intent service = new Intent(context, DownloadService.class);
        service.setAction("com.drabedex.android.songsHD:action_alert_show");
        service.putExtra("extra_tag", tag);
        context.startService(service);
    }


}
