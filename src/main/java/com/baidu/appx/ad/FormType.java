/*
 * Lists ad forms by code. fromCode scans the values in order and returns ADFORM_TEXT for unknown
 * codes, including the parser's default 0.
 */
package com.baidu.appx.ad;

/** 广告类型 */
public enum FormType {
    ADFORM_IMAGE(1),
    ADFORM_IMAGE_TEXT(2),
    ADFORM_TEXT(3),
    ADFORM_HTML(4);

    private int code;

    private FormType(final int code) {
        this.code = code;
    }

    public static FormType fromCode(final int code) {
        FormType[] types = values();
        for (int i = 0; i < types.length; i++) {
            if (types[i].getCode() == code) {
                return types[i];
            }
        }
        return ADFORM_TEXT;
    }

    public int getCode() {
        return code;
    }
}
