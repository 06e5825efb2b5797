/*
 * Lists ad types by integer code. fromCode scans the values in order and falls back to ADTYPE_HOR
 * for unknown codes such as 4 or the parser's default 0.
 */
package com.baidu.appx.ad;

/** 广告类型 */
public enum AdType {
    ADTYPE_DIALOG(1),
    ADTYPE_HOR(2),
    ADTYPE_FULL(3),
    ADTYPE_OTHER(5);

    private int code;

    private AdType(final int code) {
        this.code = code;
    }

    public static AdType fromCode(final int code) {
        AdType[] types = values();
        for (int i = 0; i < types.length; i++) {
            if (types[i].getCode() == code) {
                return types[i];
            }
        }
        return ADTYPE_HOR;
    }

    public int getCode() {
        return code;
    }
}
