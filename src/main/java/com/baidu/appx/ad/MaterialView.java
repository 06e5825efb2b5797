package com.baidu.appx.ad;

/**
 * 广告包装类，用于文本信息依赖的显示场景。
 */
public interface MaterialView {

    /**
     * 获取广告素材
     */
    String getMaterial();
}
