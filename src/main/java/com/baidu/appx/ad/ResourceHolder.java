/*
 * Holds the single ResourceCache, built when this class first loads; building it reads the local
 * version from disk.
 */
package com.baidu.appx.ad;

class ResourceHolder {
    static final ResourceCache instance = new ResourceCache();
}
