/*
 * Null-tolerant JSON readers. getString turns a missing key or JSON null into the given default
 * and turns any other value into its text, so 2 becomes "2"; getArray gives null unless the key
 * holds an array.
 */
package com.baidu.appx.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * 读取字符串，数字按文本返回，缺失时返回默认值
     */
    public static String getString(final JSONObject json, final String key, final String defaultValue) {
        Object value = json.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return defaultValue;
        }
        return value.toString();
    }

    public static JSONArray getArray(final JSONObject json, final String key) {
        return json.optJSONArray(key);
    }
}
