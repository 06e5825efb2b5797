/*
 * Pairs the full request URL with a caller tag, which AdNetwork sets to the ad id or to null.
 */
package com.baidu.appx.request;

/**
 * 一次服务端请求，响应回调时交给处理者。
 */
public class BaseRequest {

    public final String url;

    /** 广告请求时为广告id */
    public Object tag;

    public BaseRequest(final String url, final Object tag) {
        this.url = url;
        this.tag = tag;
    }
}
