/*
 * Carries one failed request's numeric code and message; AdNetwork fills in the HTTP status, or -1
 * when an exception was thrown.
 */
package com.baidu.appx.error;

/**
 * 请求错误
 */
public class AppxError {

    public final int code;

    public final String message;

    public AppxError(final int code, final String message) {
        this.code = code;
        this.message = message;
    }
}
