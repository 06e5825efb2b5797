/*
 * Receives AdNetwork results on the main thread, with the originating BaseRequest and exactly one
 * of error or response set.
 */
package com.baidu.appx.net;

import org.json.JSONObject;

import com.baidu.appx.error.AppxError;
import com.baidu.appx.request.BaseRequest;

/**
 * 服务端响应处理，在主线程回调。
 */
public abstract class ResponseHandler {

    public abstract void onResponse(final BaseRequest baseRequest, final AppxError error, final JSONObject response);
}
