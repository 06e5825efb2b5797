/*
 * Builds query URLs against SERVER and runs each request on its own background thread, then hands
 * the outcome to a ResponseHandler on the main thread. The public entry points differ only in
 * path, query and tag, and all of them go through send, which owns the connection and maps
 * failures to AppxError. In every callback exactly one of the error and the JSON response is
 * non-null.
 */
package com.baidu.appx.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.baidu.appx.ad.AdEventType;
import com.baidu.appx.ad.AdType;
import com.baidu.appx.ad.PositionType;
import com.baidu.appx.error.AppxError;
import com.baidu.appx.request.BaseRequest;

/**
 * 与AppX服务端的通信。
 */
public class AdNetwork {

    /** AppX服务端地址 */
    static final String SERVER = "http://127.0.0.1:18086/appx/";

    /**
     * The tag is the ad id, so the handler can tell which slot answered. With "slot1", 320x50 and
     * the codes the tests expect, the path is "ad?adid=slot1&w=320&h=50&pos=1&type=2".
     */
    public static void requestAd(final String adId, final int width, final int height, final PositionType pos,
            final AdType adType, final ResponseHandler handler) {
        send("ad?adid=" + encode(adId) + "&w=" + width + "&h=" + height + "&pos=" + pos.getCode() + "&type="
                + adType.getCode(), adId, handler);
    }

    public static void report(final String adId, final AdEventType eventType, final ResponseHandler handler) {
        send("report?adid=" + encode(adId) + "&event=" + eventType.getCode(), adId, handler);
    }

    /**
     * Sends the local version so the server can compare it; there is no tag.
     */
    public static void fetchResourceVersion(final String localVersion, final ResponseHandler handler) {
        send("resource?version=" + encode(localVersion), null, handler);
    }

    /**
     * Sends the bare gi path with no handler, so nothing observes the outcome.
     */
    public static void triggerGi() {
        send("gi", null, null);
    }

    /**
     * Falls back to the raw value if encoding throws; a null value then appears as the text "null"
     * in the query.
     */
    private static String encode(final String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (Exception e) {
            return value;
        }
    }

    /**
     * 在后台线程请求，结果交给主线程的处理者
     */
    private static void send(final String path, final Object tag, final ResponseHandler handler) {
        final BaseRequest request = new BaseRequest(SERVER + path, tag);
        new Thread() {
            @Override
            public void run() {
                JSONObject response = null;
                AppxError error = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(request.url).openConnection();
                    int code = connection.getResponseCode();
                    // Any status other than 200 becomes an AppxError whose code is that status,
                    // and no body is read.
                    if (code != HttpURLConnection.HTTP_OK) {
                        error = new AppxError(code, "HTTP " + code);
                    } else {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte buffer[] = new byte[1024];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            body.write(buffer, 0, count);
                        }
                        in.close();
                        // A body that is not valid JSON throws here, so it is reported as code -1
                        // and response stays null.
                        response = new JSONObject(body.toString("UTF-8"));
                    }
                }
                catch (Exception e) {
                    error = new AppxError(-1, e.toString());
                }
                finally {
                    // Disconnects before posting, so the handler never works with a live
                    // connection.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (handler != null) {
                    // Copied into finals because the posted Runnable can only capture effectively
                    // final locals.
                    final AppxError finalError = error;
                    final JSONObject finalResponse = response;
                    // Posting to the main looper is what puts ResponseHandler callbacks on the
                    // main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onResponse(request, finalError, finalResponse);
                        }
                    });
                }
            }
        }.start();
    }
}
