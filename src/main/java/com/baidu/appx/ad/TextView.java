package com.baidu.appx.ad;

/**
 * 广告包装类，用于文本信息依赖的显示场景。
 */
public interface TextView {

    /**
     * 获取广告文本
     * 
     * @return 广告文本
     */
    String getTitle();

    /**
     * Replaces the background path in the wrapped ad data. AdCache uses it to put in a local path,
     * or an empty string after a failed load.
     */
    void setBgImage(final String bg);

    /**
     * 获取广告背景图片
     * 
     * @return 广告背景图片
     */
    String getBgImage();

    /**
     * 获取广告文本简述
     * 
     * @return 广告简述
     */
    String getSummary();

    /**
     * 获取广告文本颜色
     * 
     * @return 广告文本颜色
     */
    String getTextColor();

    /**
     * 获取背景色
     * 
     * @return 背景色
     */
    String getBgColor();
}
