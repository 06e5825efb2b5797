/*
 * Fetches one URL with a blocking GET on the caller's thread and turns the UTF-8 body into a
 * SongResponse through the given parser.
 */
package com.drabedex.android.songsHD.client;

import android.content.Context;

import com.drabedex.android.songsHD.parser.SongResponseParser;
import com.drabedex.android.songsHD.response.SongResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 接口请求
 */
public class ApiClient {

    private final String url;

    public ApiClient(String url, String appName, String packageName, Context context, boolean get) {
        this.url = url;
    }

    /**
     * Any status other than 200 throws an IOException naming the status and the URL. The
     * connection is disconnected in every case, including when the parser throws, and parser
     * errors pass through unchanged.
     */
    public SongResponse request(SongResponseParser parser) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            // The whole body is held in memory before parsing starts.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
            }
            return parser.parse(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
