/*
 * Lists ad entry positions with codes 0 through 3; this enum offers no lookup from a code.
 */
package com.baidu.appx.ad;

/** 广告出现位置 */
public enum PositionType {
    ADPOS_FROM_UP(0),
    ADPOS_FROM_DOWN(1),
    ADPOS_FROM_LEFT(2),
    ADPOS_FROM_RIGHT(3);

    private int code;

    private PositionType(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
