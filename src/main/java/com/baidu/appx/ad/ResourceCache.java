/*
 * Manages three downloadable icons stored in an ImageCache folder alongside a version file.
 * fetchVersion sends the local version to the server. ResourceVersionHandler passes the reply to
 * checkVersion, which deletes the cached files and starts three icon downloads when the remote
 * version is numerically higher. ResourceFileCallback copies each finished download in through
 * saveStream, and the third successful save writes the remote version to disk. The get...IconPath
 * methods look up a saved icon by name and fall back to a bare name when none is found.
 */
package com.baidu.appx.ad;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import com.baidu.appx.net.AdNetwork;
import com.baidu.appx.util.ImageLoader;
import com.baidu.appx.util.Logger;
import com.baidu.appx.util.StorageUtil;

public class ResourceCache {

    /**
     * Counts successful saves since the last version check. It is static, and both checkVersion
     * and saveLocalVersion reset it to 0 so each round starts from zero.
     */
    private static int downloadCount = 0;
    /**
     * Name of the file in the cache directory that holds the local version text.
     */
    private final String versionKey = "ResourceVersion";
    /**
     * Set by checkVersion, and written to disk only after all three icons are saved.
     */
    private String remoteVersion;
    private String localVersion;

    private final String downloadIconName = "DownloadIcon";
    private final String closeIconName = "CloseIcon";
    private final String cornerIconName = "CornerIcon";

    private final String gifSuffix = ".gif";
    private final String jpgSuffix = ".jpg";
    private final String pngSuffix = ".png";

    ResourceCache() {
        // Read from disk at construction; it is "0" when no version file exists yet.
        this.localVersion = this.readLocalVersion();
        Logger.log("local resouce version:" + this.localVersion);

    }

    public static ResourceCache getInstance() {
        return ResourceHolder.instance;
    }

    /**
     * Recognizes only .gif, .jpg and .png endings. A URL ending in .png gives ".png", while one
     * ending in .webp or carrying a query string gives "" and the file is saved without an
     * extension.
     */
    String getFileSuffix(final String url) {
        String suffix = "";
        if (url.endsWith(gifSuffix)) {
            suffix = gifSuffix;
        } else if (url.endsWith(jpgSuffix)) {
            suffix = jpgSuffix;
        } else if (url.endsWith(pngSuffix)) {
            suffix = pngSuffix;
        }

        return suffix;
    }

    /**
     * 在指定目录下查找文件名包括指定关键字的文件
     * 
     * @param directory
     * @param keyword
     * @return 最后一个匹配的文件名，未找到时为null
     */
    private String findFileContaining(final String directory, final String keyword) {
        String foundFile = null;
        File file = new File(directory);
        if (file.exists() && file.isDirectory()) {
            String[] files = file.list();
            // Overwrites foundFile on every match, so the last match in File.list order wins; for
            // example, DownloadIcon.png matches the keyword DownloadIcon.
            for (int i = 0; i < files.length; i++) {
                if (files[i].contains(keyword)) {
                    foundFile = files[i];
                }
            }
        }

        return foundFile;
    }

    void saveStream(final InputStream inputStream, final String fullFilePath) {
        // The resource clause on the parameter closes the input stream whether or not copying
        // succeeds.
        try (inputStream) {
            File toFile = new File(fullFilePath);
            if (!toFile.exists()) {
                // Creates missing parent folders first, because FileOutputStream does not create
                // them.
                File dir = new File(toFile.getParent());
                dir.mkdirs();
                toFile.createNewFile();
            }
            try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(toFile))) {
                byte buffer[] = new byte[1024];
                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                }
            }
            // Reached only after the copy completes without an exception. As the three icon saves
            // finish, the count goes 1, 2, 3 and the version is then written.
            ResourceCache.downloadCount++;
            if (ResourceCache.downloadCount == 3) {
                this.saveLocalVersion(this.remoteVersion);
            }
        }
        catch (Exception e) {
            // A failure leaves the count unchanged, so the remote version is not recorded. The
            // local version stays lower, and the next check downloads again.
            return;
        }
    }

    /**
     * 检查远端版本与本地版本
     * 
     * @param remoteDic
     */
    void checkVersion(final HashMap<String, String> remoteDic) {
        this.remoteVersion = remoteDic.get("Version");
        // Compared as floats: a local "0" against a remote "1.5" triggers a refresh, while equal
        // versions do nothing. A null or non-numeric version throws, and ResourceVersionHandler
        // catches it.
        if (Float.parseFloat(this.localVersion) < Float.parseFloat(this.remoteVersion)) {
            // Reset before downloading so that this round's saves count from zero.
            ResourceCache.downloadCount = 0;
            // Deletes the old icons and the version file first, so lookups made during the
            // download return the bare fallback names.
            this.cleanLocalResource();
            this.downloadIcons(remoteDic);
        }
    }

    private void saveLocalVersion(final String version) {
        // Reset so that a later round must again reach three saves.
        ResourceCache.downloadCount = 0;
        String fullFilePath = this.getCacheDir() + File.separator + versionKey;
        try {
            File toFile = new File(fullFilePath);
            if (!toFile.exists()) {
                File dir = new File(toFile.getParent());
                dir.mkdirs();
                toFile.createNewFile();
            }
            try (FileOutputStream outputStream = new FileOutputStream(toFile)) {
                // Overwrites the file with the version text in the platform default charset, which
                // matches how readLocalVersion decodes it.
                outputStream.write(version.getBytes());
            }
            // The in-memory copy changes only after the write succeeds.
            localVersion = version;
            Logger.log("local resouce version update to:" + localVersion);
        }
        catch (Exception e) {
            return;
        }

    }

    private void downloadIcon(final String url, final String iconName) {

        // Each download gets its own callback, which carries the file name to save under.
        ImageLoader.getInstance().download(url, new ResourceFileCallback(this, iconName));

    }

    private void downloadIcons(final HashMap<String, String> urlDict) {
        this.downloadIcon(urlDict.get("downIconUrl"), downloadIconName);
        this.downloadIcon(urlDict.get("closeIconUrl"), closeIconName);
        this.downloadIcon(urlDict.get("cornerIconUrl"), cornerIconName);
    }

    private String readLocalVersion() {
        String fullFilePath = this.getCacheDir() + File.separator + versionKey;
        // Returned when the file is missing or reading fails, so a fresh install compares as
        // version 0.
        String version = "0";
        try {
            File toFile = new File(fullFilePath);
            if (toFile.exists()) {
                try (FileInputStream inputStream = new FileInputStream(toFile)) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte buffer[] = new byte[1024];
                    int count;
                    while ((count = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, count);
                    }
                    version = outputStream.toString();

                    outputStream.close();
                }
            }
        }
        catch (Exception e) {
            return version;
        }
        return version;
    }

    /**
     * Null when StorageUtil has no base directory; otherwise it is the base directory plus
     * ImageCache.
     */
    final String getCacheDir() {
        String cacheDir = StorageUtil.getBaseDir();
        if (cacheDir == null) {
            return null;
        }
        cacheDir += File.separator + "ImageCache";
        return cacheDir;
    }

    public void fetchVersion() {
        AdNetwork.fetchResourceVersion(this.localVersion, new ResourceVersionHandler(this));
    }

    public void cleanLocalResource() {
        if (getCacheDir() != null) {
            File resourceFile = new File(getCacheDir());
            if (resourceFile.exists() && resourceFile.isDirectory()) {
                File[] files = resourceFile.listFiles();
                for (int i = 0; i < files.length; i++) {
                    // Deletes each file directly in the folder, including the version file, so the
                    // reread below yields "0".
                    files[i].delete();
                }
            }
        }
        this.localVersion = this.readLocalVersion();
        Logger.log("clean local resource");
    }

    public String getDownloadIconPath() {
        // Returned as-is when storage is unavailable or no downloaded icon matches.
        String iconPath = "appx_download";
        String resourcePath = this.getCacheDir();
        if (resourcePath != null) {
            String foundFile = this.findFileContaining(resourcePath, downloadIconName);
            if (foundFile != null) {
                iconPath = resourcePath + File.separator + foundFile;
            }
        }
        return iconPath;
    }

    public String getCloseIconPath() {
        // The same fallback rule applies for the close icon.
        String iconPath = "appx_close";
        String resourcePath = this.getCacheDir();
        if (resourcePath != null) {
            String foundFile = this.findFileContaining(resourcePath, closeIconName);
            if (foundFile != null) {
                iconPath = resourcePath + File.separator + foundFile;
            }
        }
        return iconPath;
    }

    public String getCornerIconPath() {
        // The same fallback rule applies for the corner icon.
        String iconPath = "appx_logo";
        String resourcePath = this.getCacheDir();
        if (resourcePath != null) {
            String foundFile = this.findFileContaining(resourcePath, cornerIconName);
            if (foundFile != null) {
                iconPath = resourcePath + File.separator + foundFile;
            }
        }
        return iconPath;
    }

}
