package com.baidu.appx.ad;

/**
 * Holds the single AdCache instance, which is created when this class first loads.
 */
class CacheHolder {
    static AdCache instance = new AdCache();
}
