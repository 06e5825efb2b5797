/*
 * Lists animation directions by code. fromCode falls back to ADDIR_RANDOM, which also owns code 0,
 * so the parser default and an unknown code such as 7 both give a random direction.
 */
package com.baidu.appx.ad;

/** 广告移动动画方向
 */
public enum Direction {
    ADDIR_RANDOM(0),
    ADDIR_FROM_UP(1),
    ADDIR_FROM_DOWN(2),
    ADDIR_FROM_LEFT(3),
    ADDIR_FROM_RIGHT(4);

    private int code;

    private Direction(final int code) {
        this.code = code;
    }

    public static Direction fromCode(final int code) {
        Direction[] directions = values();
        for (int i = 0; i < directions.length; i++) {
            if (directions[i].getCode() == code) {
                return directions[i];
            }
        }
        return ADDIR_RANDOM;
    }

    public int getCode() {
        return code;
    }
}
