package com.baidu.appx.ad;

import com.baidu.appx.net.AdNetwork;

/**
 * 此类为广告效果用户自行上报类。
 */
public class AdEventReporter {

    /**
     * 报告广告效果
     * 
     * @param adId 广告id
     * @param eventType 上报的广告效果
     */
    public static void report(final String adId, final AdEventType eventType) {
        // No response handler is passed with the report.
        AdNetwork.report(adId, eventType, null);
    }
}
