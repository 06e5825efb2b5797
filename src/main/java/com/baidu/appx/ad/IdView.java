package com.baidu.appx.ad;

/**
 * 广告包装类，用于文本信息依赖的显示场景。
 */
public interface IdView {

    /**
     * 获取广告id
     */
    String getAdId();

    /**
     * 设置广告id
     */
    void setAdId(final String adid);

}
