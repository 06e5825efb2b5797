/*
 * Lists click behaviours by code. fromCode scans the values and returns ADCLICK_DOWNLOAD_APP for
 * unknown codes such as 2 or 3, and for the default 0.
 */
package com.baidu.appx.ad;

/** 广告点击效果 */
public enum ClickType {
    ADCLICK_DOWNLOAD_APP(0),
    ADCLICK_WEB_PAGE(1),
    ADCLICK_OTHERS(4);

    private int code;

    private ClickType(final int code) {
        this.code = code;
    }

    public static ClickType fromCode(final int code) {
        ClickType[] types = values();
        for (int i = 0; i < types.length; i++) {
            if (types[i].getCode() == code) {
                return types[i];
            }
        }
        return ADCLICK_DOWNLOAD_APP;
    }

    public int getCode() {
        return code;
    }
}
