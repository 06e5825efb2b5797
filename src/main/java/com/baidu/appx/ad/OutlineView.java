/*
 * Extends TextView with reading and replacing the ad icon URL.
 */
package com.baidu.appx.ad;

/**
 * 广告包装类，用于文本信息依赖的显示场景。
 */
public interface OutlineView extends TextView {

    void setIconUrl(final String icon);

    /**
     * 获取广告图标。
     * 
     * @return 广告图标的URL
     */
    String getIconUrl();

}
