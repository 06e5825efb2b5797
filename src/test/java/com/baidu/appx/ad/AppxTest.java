/*
 * Robolectric tests that drive the ad SDK against StandInServer on the port AdNetwork.SERVER uses.
 * They cover ad requests with image caching, cached replies, failures and cancellation, event
 * reports, and resource version fetches. Responses are registered per path with serve, await
 * blocks until a condition holds, and count and requests check what the server received.
 */
package com.baidu.appx.ad;

import static com.drabedex.android.songsHD.StandInServer.await;
import static com.drabedex.android.songsHD.StandInServer.count;
import static com.drabedex.android.songsHD.StandInServer.serve;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.drabedex.android.songsHD.StandInServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppxTest {

    static final String IMAGES = "http://127.0.0.1:18086/i/";
    /**
     * The AD and RESOURCE templates take one icon file name through %s.
     */
    static final String AD = "{\"admt\":\"2\",\"adi\":\"" + IMAGES + "a.png\",\"adicon\":\"" + IMAGES + "%s\","
            + "\"bgimage\":\"\",\"adt\":\"Title\",\"ads\":\"Sum\",\"attr\":\"3\",\"adct\":\"1\"}";
    static final String RESOURCE = "{\"resourceVersion\":\"2\",\"downIcon\":\"" + IMAGES + "%s\",\"closeIcon\":\""
            + IMAGES + "c.jpg\",\"cornerIcon\":\"" + IMAGES + "k.gif\",\"IsGI\":\"true\"}";
    /**
     * Distinct byte contents let the assertions tell which image ended up in which cached file.
     */
    static final byte[] A = {1, 2, 3};
    static final byte[] B = {4, 5};

    final List<AdData> answers = new ArrayList<>();
    /**
     * Every ad callback is appended here, including the null from a failed request.
     */
    final AdLoadCallback callback = answers::add;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
        // Only these image paths are served; "missing.png" and "new.png" are not.
        serve("/i/a.png", A, 0);
        serve("/i/b.png", B, 0);
        serve("/i/d.png", A, 0);
        serve("/i/c.jpg", B, 0);
        serve("/i/k.gif", A, 0);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void mountStorage() {
        // Storage is mounted before each test because StorageUtil.getBaseDir returns null
        // otherwise, and every image load would then fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static byte[] read(String fileUrl) throws Exception {
        return Files.readAllBytes(Paths.get(new URI(fileUrl)));
    }

    @Test
    public void requestAdCachesItsImages() throws Exception {
        serve("/appx/ad", String.format(AD, "b.png"));
        AdCache.getInstance().requestAd("slot1", 320, 50, PositionType.ADPOS_FROM_DOWN, AdType.ADTYPE_HOR, callback);
        await(() -> answers.size() == 1);
        assertTrue(StandInServer.requests.contains("/appx/ad?adid=slot1&w=320&h=50&pos=1&type=2"));
        AdData ad = answers.get(0);
        assertEquals("Title", ad.toOutlineView().getTitle());
        assertEquals(FormType.ADFORM_IMAGE_TEXT, ad.formType);
        // The assertion expects ADTYPE_FULL even though ADTYPE_HOR was requested.
        assertEquals(AdType.ADTYPE_FULL, ad.adType);
        // The images are compared by content: the ad image must hold A's bytes and the icon B's.
        assertArrayEquals(A, read(ad.toIdView().getAdId()));
        assertArrayEquals(B, read(ad.toOutlineView().getIconUrl()));
        // An empty bgimage stays empty instead of becoming a file URL.
        assertEquals("", ad.toOutlineView().getBgImage());
    }

    @Test
    public void cachedSecondRequestFailedImageFailedAdAndCancel() throws Exception {
        serve("/appx/ad", String.format(AD, "missing.png"));
        AdCache.getInstance().requestAd("slot2", 320, 50, PositionType.ADPOS_FROM_UP, AdType.ADTYPE_HOR, callback);
        await(() -> answers.size() == 1);
        // The icon download fails, yet the ad is still delivered, with an empty icon URL and its
        // main image cached.
        assertEquals("", answers.get(0).toOutlineView().getIconUrl());
        assertTrue(answers.get(0).toIdView().getAdId().startsWith("file://"));

        // Asserted without await: the second slot2 request is answered at once, and the server saw
        // only one slot2 ad request.
        AdCache.getInstance().requestAd("slot2", 320, 50, PositionType.ADPOS_FROM_UP, AdType.ADTYPE_HOR, answers::add);
        assertEquals(2, answers.size());
        assertEquals(1, count("/appx/ad?adid=slot2"));

        // With no ad response registered, the request fails and the callback receives null.
        StandInServer.remove("/appx/ad");
        AdCache.getInstance().requestAd("slot3", 320, 50, PositionType.ADPOS_FROM_UP, AdType.ADTYPE_HOR, callback);
        await(() -> answers.size() == 3);
        assertNull(answers.get(2));

        serve("/appx/ad", String.format(AD, "b.png"));
        AdCache.getInstance().requestAd("slot4", 320, 50, PositionType.ADPOS_FROM_UP, AdType.ADTYPE_HOR, callback);
        // Cancelled right after the request. Once the server has received it, the main looper runs
        // for about half a second (50 rounds of 10 ms), and no fourth answer may arrive.
        AdCache.getInstance().cancelAd("slot4");
        await(() -> count("/appx/ad?adid=slot4") == 1);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, answers.size());
    }

    @Test
    public void reportSendsTheEvent() throws Exception {
        AdEventReporter.report("slot1", AdEventType.AdClick);
        // The expected event code for AdClick is 3.
        await(() -> count("/appx/report?adid=slot1&event=3") == 1);
    }

    @Test
    public void fetchVersionDownloadsTheIconsOnlyWhenNewer() throws Exception {
        ResourceCache cache = ResourceCache.getInstance();
        // Clearing first makes the local version "0", as the asserted request shows.
        cache.cleanLocalResource();
        serve("/appx/resource", String.format(RESOURCE, "d.png"));
        cache.fetchVersion();
        File dir = new File(Environment.getExternalStorageDirectory(), "appx/ImageCache");
        await(() -> new File(dir, "ResourceVersion").exists() && count("/appx/gi") == 1);
        assertTrue(StandInServer.requests.contains("/appx/resource?version=0"));
        assertEquals("2", new String(Files.readAllBytes(new File(dir, "ResourceVersion").toPath())));
        assertEquals(new File(dir, "DownloadIcon.png").getPath(), cache.getDownloadIconPath());
        // The close icon is checked by content: it must hold the bytes of c.jpg.
        assertArrayEquals(B, Files.readAllBytes(Paths.get(cache.getCloseIconPath())));
        assertEquals(new File(dir, "CornerIcon.gif").getPath(), cache.getCornerIconPath());

        // Same version "2" with a new icon name: gi is requested again, but new.png is never
        // fetched and the download icon path stays the same.
        serve("/appx/resource", String.format(RESOURCE, "new.png"));
        cache.fetchVersion();
        await(() -> count("/appx/gi") == 2);
        assertEquals(0, count("/i/new.png"));
        assertEquals(new File(dir, "DownloadIcon.png").getPath(), cache.getDownloadIconPath());

        cache.cleanLocalResource();
        // After cleaning, the directory is empty and each getter falls back to a plain name.
        assertEquals(0, dir.list().length);
        assertEquals("appx_download", cache.getDownloadIconPath());
        assertEquals("appx_close", cache.getCloseIconPath());
        assertEquals("appx_logo", cache.getCornerIconPath());
    }
}
