/*
 * Receives the result of one icon download and copies the file at localPath into the resource
 * cache. The file is named with the icon key plus the remote URL's suffix; for example, CloseIcon
 * with a URL ending in .png becomes CloseIcon.png. The err argument is not consulted; only a
 * readable localPath matters. saveStream closes the stream once it is opened here.
 */
package com.baidu.appx.ad;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import com.baidu.appx.util.ImageLoader;
import com.baidu.appx.util.Logger;

class ResourceFileCallback implements ImageLoader.Callback {

    final ResourceCache resourceCache;

    private final String iconKey;

    ResourceFileCallback(ResourceCache resourceCache, final String iconKey) {

        this.resourceCache = resourceCache;
        this.iconKey = iconKey;
    }

    @Override
    public void onFinish(final Error err, final String remoteURL, final String localPath) {
        FileInputStream inputStream = null;
        // A null or missing local file results in no save, so the version's download count does
        // not advance.
        if (localPath != null) {
            try {
                inputStream = new FileInputStream(new File(localPath));
            }
            catch (FileNotFoundException e) {
                Logger.logException(e);
            }
        }

        if (inputStream != null) {
            String toFilePath = this.resourceCache.getCacheDir() + File.separator + iconKey
                    + this.resourceCache.getFileSuffix(remoteURL);
            this.resourceCache.saveStream(inputStream, toFilePath);
        }
    }

}
