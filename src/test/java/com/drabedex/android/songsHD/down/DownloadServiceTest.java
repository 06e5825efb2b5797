/*
 * Drives DownloadService under Robolectric against StandInServer and checks the saved files, the
 * partial ".download" files, FileModel status and progress, notification text and local
 * broadcasts. Each test sends an Intent through DownloadService's static helpers or act(), and
 * then hands it to a freshly built service with deliver() or start(). The server and its three
 * bodies are shared by every test. listen() collects broadcasts before each test, and cancelAll()
 * empties VideoDownloader afterwards, so no download leaks into the next test. Every wait goes
 * through await, which idles the main looper so that posts from downloader threads get to run.
 */
package com.drabedex.android.songsHD.down;

import static com.drabedex.android.songsHD.StandInServer.await;
import static com.drabedex.android.songsHD.StandInServer.serve;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.drabedex.android.songsHD.StandInServer;
import com.drabedex.android.songsHD.domain.FileModel;
import com.drabedex.android.songsHD.download.VideoDownloader;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * The "/v/" prefix matches the paths served in startServer.
     */
    static final String BASE = "http://127.0.0.1:18086/v/";
    /**
     * CLIP goes out in 13 chunks of up to 8192 bytes with no delay (100,000 / 8192 ≈ 12.2), so it
     * finishes almost at once.
     */
    static final byte[] CLIP = new byte[100_000];
    /**
     * SLOW goes out in 49 chunks (400,000 / 8192 ≈ 48.8), with a 100 ms sleep after each one. That
     * makes about 4.9 s per full transfer, which is long enough to pause or cancel mid-download
     * and still inside await's ten-second limit.
     */
    static final byte[] SLOW = new byte[400_000];

    final Application application = RuntimeEnvironment.getApplication();
    final List<Intent> broadcasts = new CopyOnWriteArrayList<>();
    File mp4;

    @BeforeClass
    public static void startServer() throws Exception {
        // Fixed seeds keep the contents the same on every run, and random bytes let
        // assertArrayEquals catch chunks that are misplaced or repeated.
        new Random(1).nextBytes(CLIP);
        new Random(2).nextBytes(SLOW);
        StandInServer.start();
        serve("/v/clip.mp4", CLIP, 0);
        serve("/v/slow.mp4", SLOW, 100);
        // other.mp4 serves the same slow bytes under a second path, so two downloads can run at
        // once with different file names.
        serve("/v/other.mp4", SLOW, 100);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void listen() {
        // This is the default target folder when no save_path preference is set, as the first
        // download in the first test expects.
        mp4 = new File(Environment.getExternalStorageDirectory(), "qinbao/mp4");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        // Both actions go into one list; tests tell them apart by action or by extras.
        IntentFilter filter = new IntentFilter("com.drabedex.android.songsHD:action_download_broad_cast");
        filter.addAction("com.drabedex.android.songsHD:action_alert_show");
        LocalBroadcastManager.getInstance(application).registerReceiver(receiver, filter);
    }

    @After
    public void cancelAll() throws Exception {
        // This runs after every test, including failed ones. Waiting until no task is running
        // stops a slow download from still writing files when the next test starts.
        VideoDownloader.getInstance().cancelAll();
        await(() -> VideoDownloader.getInstance().getRunningTasks().isEmpty());
    }

    /** Hands the Intent that the app started on to the service, as Android does. */
    void deliver() throws Exception {
        // The Intent may be started from a download callback rather than by the test, as with the
        // completion Intent, so this polls until one appears.
        await(() -> shadowOf(application).peekNextStartedService() != null);
        start(shadowOf(application).getNextStartedService());
    }

    void start(Intent intent) {
        // Every Intent gets a new service instance, so the tests rely on download state living in
        // the VideoDownloader singleton rather than in the service.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Builds the Intent by hand for actions sent without a static helper. For example,
     * "action_pause" becomes "com.drabedex.android.songsHD:action_pause".
     */
    void act(String action, String tag, FileModel app) {
        start(new Intent(application, DownloadService.class).setAction("com.drabedex.android.songsHD:" + action)
                .putExtra("extra_tag", tag).putExtra("extra_app_info", app));
    }

    String notificationText(int id) {
        NotificationManager manager = application.getSystemService(NotificationManager.class);
        // Reads the notification posted under the id that was passed to sendDownload.
        return shadowOf(shadowOf(manager).getNotification(id)).getContentText().toString();
    }

    @Test
    public void downloadSavesTheVideoAndReportsCompletion() throws Exception {
        FileModel app = new FileModel(BASE + "clip.mp4");
        DownloadService.sendDownload(application, 7, "t1", app);
        deliver();
        await(() -> app.getStatus() == FileModel.STATUS_COMPLETE);
        assertArrayEquals(CLIP, Files.readAllBytes(new File(mp4, "clip.mp4").toPath()));
        assertFalse(new File(mp4, "clip.mp4.download").exists());
        assertEquals("下载完成", notificationText(7));
        assertEquals(100, app.getProgress());

        deliver(); // the action_Complete that the listener sends
        // Waits for the broadcast carrying position 0, then checks that every collected broadcast
        // carries a FileModel equal to the one downloaded.
        await(() -> broadcasts.stream().anyMatch(i -> i.getIntExtra("extra_position", -1) == 0));
        for (Intent broadcast : broadcasts) {
            assertEquals(app, broadcast.getSerializableExtra("extra_app_info"));
        }

        File chosen = new File(Environment.getExternalStorageDirectory(), "Movies");
        // commit writes synchronously, so the preference is in place before the next download
        // reads it.
        application.getSharedPreferences("songsHD", Context.MODE_PRIVATE).edit()
                .putString("save_path", chosen.getPath()).commit();
        FileModel again = new FileModel(BASE + "clip.mp4");
        DownloadService.sendDownload(application, 8, "t1b", again);
        deliver();
        await(() -> again.getStatus() == FileModel.STATUS_COMPLETE);
        assertTrue(new File(chosen, "qinbao/mp4/clip.mp4").exists());
    }

    @Test
    public void pauseKeepsThePartialFileResumeAsksForTheRestAndCancelDeletesIt() throws Exception {
        FileModel app = new FileModel(BASE + "slow.mp4");
        // All three slow.mp4 downloads below share this partial file name, so one File serves
        // every check.
        File part = new File(mp4, "slow.mp4.download");
        DownloadService.sendDownload(application, 1, "t2", app);
        deliver();
        await(() -> app.getProgress() > 0);
        act("action_pause", "t2", app);
        await(() -> app.getStatus() == FileModel.STATUS_PAUSED);
        // A partial file shorter than SLOW shows the pause stopped the transfer mid-way and kept
        // the bytes already written.
        assertTrue(part.exists() && part.length() < SLOW.length);
        assertEquals("已暂停", notificationText(1));

        DownloadService.sendCancel(application, "t2");
        deliver();
        // This is checked right after deliver without await, so cancelling a paused task has to
        // set the status within the command itself. Cancelling a running task below needs await.
        assertEquals(FileModel.STATUS_CANCELLED, app.getStatus());
        assertFalse(part.exists());

        FileModel running = new FileModel(BASE + "slow.mp4");
        DownloadService.sendDownload(application, 2, "t3", running);
        deliver();
        await(() -> running.getProgress() > 0);
        DownloadService.sendCancel(application, "t3");
        deliver();
        await(() -> running.getStatus() == FileModel.STATUS_CANCELLED);
        assertFalse(part.exists());

        FileModel resumed = new FileModel(BASE + "slow.mp4");
        DownloadService.sendDownload(application, 5, "t5", resumed);
        deliver();
        await(() -> resumed.getProgress() > 0);
        act("action_pause", "t5", resumed);
        await(() -> resumed.getStatus() == FileModel.STATUS_PAUSED);
        // With the task paused, action_pause_all_other on it resumes it. The resumed request has
        // to start at the kept length: if 123,456 bytes were kept, the server logs "/v/slow.mp4
        // bytes=123456-" and answers 206 from that offset.
        long kept = part.length();
        act("action_pause_all_other", "t5", resumed);
        await(() -> resumed.getStatus() == FileModel.STATUS_COMPLETE);
        assertTrue(StandInServer.requests.contains("/v/slow.mp4 bytes=" + kept + "-"));
        // The whole file matching SLOW shows the resumed tail was appended at the right offset.
        assertArrayEquals(SLOW, Files.readAllBytes(new File(mp4, "slow.mp4").toPath()));
    }

    @Test
    public void pauseAllOtherQueuesStartsOrToggles() throws Exception {
        FileModel a = new FileModel(BASE + "slow.mp4");
        FileModel b = new FileModel(BASE + "other.mp4");
        act("action_pause_all_other", "a", a); // none running: a starts
        await(() -> a.getStatus() == FileModel.STATUS_DOWNLOADING);
        act("action_pause_all_other", "b", b); // another runs: it is paused and b starts
        await(() -> a.getStatus() == FileModel.STATUS_PAUSED && b.getStatus() == FileModel.STATUS_DOWNLOADING);
        act("action_pause_all_other", "b", b); // b runs: toggled
        await(() -> b.getStatus() == FileModel.STATUS_PAUSED);

        act("action_download", "a", a);
        act("action_download", "b", b);
        await(() -> a.getStatus() == FileModel.STATUS_DOWNLOADING && b.getStatus() == FileModel.STATUS_DOWNLOADING);
        // The bulk actions take no tag and no FileModel.
        act("action_pause_all", null, null);
        await(() -> a.getStatus() == FileModel.STATUS_PAUSED && b.getStatus() == FileModel.STATUS_PAUSED);
        act("action_cancel_all", null, null);
        // Cancel-all is checked without await, like the paused cancel above.
        assertEquals(FileModel.STATUS_CANCELLED, a.getStatus());
        assertEquals(FileModel.STATUS_CANCELLED, b.getStatus());
        assertFalse(new File(mp4, "other.mp4.download").exists());
    }

    @Test
    public void failingUrlEndsFailedAndAlertIsBroadcast() throws Exception {
        // missing.mp4 is never served, so the server answers 404.
        FileModel app = new FileModel(BASE + "missing.mp4");
        DownloadService.sendDownload(application, 3, "t4", app);
        deliver();
        await(() -> app.getStatus() == FileModel.STATUS_FAILED);
        assertEquals("下载失败", notificationText(3));

        DownloadService.sendAlertShow(application, "t4");
        deliver();
        // The alert broadcast has to carry the same tag that was passed to sendAlertShow.
        await(() -> broadcasts.stream().anyMatch(i -> i.getAction().endsWith("action_alert_show")
                && "t4".equals(i.getStringExtra("extra_tag"))));
    }
}
