/*
 * Fluent builder for DownloadTask, whose constructor is package-private. Each setter returns this,
 * and build passes on the fields as set, with null for any setter never called.
 */
package com.drabedex.android.songsHD.download;

import java.io.File;

public class DownloadTaskBuilder {

    private String name;
    private String url;
    private File folder;

    public DownloadTaskBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public DownloadTaskBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadTaskBuilder setFolder(File folder) {
        this.folder = folder;
        return this;
    }

    public DownloadTask build() {
        return new DownloadTask(name, url, folder);
    }
}
