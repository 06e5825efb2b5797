/*
 * Describes one download by file name, source URL and target folder. getFile builds folder/name
 * afresh on each call, and that is the file written during the transfer.
 */
package com.drabedex.android.songsHD.download;

import java.io.File;

public class DownloadTask {

    final String name;
    final String url;
    final File folder;

    DownloadTask(String name, String url, File folder) {
        this.name = name;
        this.url = url;
        this.folder = folder;
    }

    /**
     * 下载中写入的文件
     */
    public File getFile() {
        return new File(folder, name);
    }
}
