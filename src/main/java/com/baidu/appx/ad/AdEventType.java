/*
 * Lists ad event kinds that AdEventReporter passes to AdNetwork.report, each with a fixed integer
 * code from 2 to 9 that getCode returns.
 */
package com.baidu.appx.ad;

/** 广告上报类型 */
public enum AdEventType {
    AdShowSuccessful(2),
    AdClick(3),
    AdDialogClose(4),
    DownloadApp(5),
    DownloadFinish(6),
    InstallApp(7),
    OpenApp(8),
    OpenWebView(9);

    private final int code;

    private AdEventType(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
