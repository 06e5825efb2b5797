package com.baidu.appx.ad;

/**
 * 广告获取回调。
 */
public interface AdLoadCallback {

    /**
     * 广告获取结束。成功或失败后都会执行该方法。
     * 
     * @param data 广告对象，请求失败返回null。
     */
    void onGetAdFinish(final AdData data);
}
