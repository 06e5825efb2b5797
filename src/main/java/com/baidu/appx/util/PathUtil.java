package com.baidu.appx.util;

public class PathUtil {

    /**
     * 将本地文件路径转为file://地址，空串和已有scheme的地址保持不变
     */
    public static String normalize(final String path) {
        if (path == null || path.length() == 0 || path.contains("://")) {
            return path;
        }
        return "file://" + path;
    }
}
