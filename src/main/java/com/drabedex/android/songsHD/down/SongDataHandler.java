/*
 * Runs on the main thread and receives the loader's result code: 1 for failure, 2 for unchanged, 3
 * for updated. It ends the loading indicator through CommonUtils.finishLoading, records the
 * matching API status through saveApiVersion, and stops ServiceSongData.
 */
package com.drabedex.android.songsHD.down;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.drabedex.android.songsHD.common.CommonUtils;
import com.drabedex.android.songsHD.internal.util.LogUtils;

/**
 * 数据线程handler
 */

 class SongDataHandler extends Handler {
    final ServiceSongData service;

     SongDataHandler(ServiceSongData service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        CommonUtils.finishLoading(service);
        switch (msg.what) {
            case 1://api失败
                // After a failure the status stays 2 if the last stored status was 2 or 3, and is
                // 1 otherwise; for example, a stored 3 becomes 2 after a failed request.
                int currentApi = CommonUtils.getInt(service, "main_data");
                if (currentApi == 2 || currentApi == 3) {
                    service.saveApiVersion(2);
                } else {
                    service.saveApiVersion(1);
                }
                LogUtils.log("====ServiceSongData==数据处理==失败=");
                break;
            case 2://api没有更新
                  LogUtils.log("====api没有更新====");
                service.saveApiVersion(2);
                break;
            case 3://api_更新
                LogUtils.log("====ServiceSongData==数据处理==完成=");
                service.saveApiVersion(3);
                break;
        }
        // The service is stopped after any code, including codes not handled above.
        Intent intent = new Intent(service, ServiceSongData.class);
        service.stopService(intent);
        super.handleMessage(msg);
    }
}
