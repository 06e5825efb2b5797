/*
 * Performs the network request off the main thread. It claims the service's loading flag, then
 * requests the song API at the URL from resources through ApiClient and SongResponseParser. A
 * usable response is passed to handleResponse. A null response, missing contents or any exception
 * is reported as code 1 to the service handler.
 */
package com.drabedex.android.songsHD.down;

import com.drabedex.android.songsHD.R;
import com.drabedex.android.songsHD.client.ApiClient;
import com.drabedex.android.songsHD.internal.util.LogUtils;
import com.drabedex.android.songsHD.parser.SongResponseParser;
import com.drabedex.android.songsHD.response.SongResponse;

/**
 * 线程处理数据获取
 */
 class SongDataThread extends Thread {
    final ServiceSongData service;

     SongDataThread(ServiceSongData service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The check and the set happen under one lock on the service, so two threads cannot both
        // start loading.
        synchronized (service) {
            if (service.loading) {
                return;
            }
            service.loading = true;
        }
        try {
            LogUtils.log("====ServiceSongData==数据处理==开始=");
            SongResponseParser songResponseParser = new SongResponseParser();
            String url = service.getString(R.string.song_api_url);
            ApiClient apiClient = new ApiClient(url, "com.bao.song", "com.bao.song", service, true);
            SongResponse songResponse = apiClient.request(songResponseParser);
            if (songResponse != null && songResponse.getContents() != null) {
                // handleResponse runs on this thread, so the database writes happen here and only
                // the result code goes to the main thread.
                service.handleResponse(songResponse);
            } else {      // 没数据
                service.handler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions also end with code 1, including those thrown inside handleResponse while
            // saving.
            service.handler.sendEmptyMessage(1);
        }
    }
}
