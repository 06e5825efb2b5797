/*
 * Holds the version string, filled by Gson from "app" or read back by SongDao.
 */
package com.drabedex.android.songsHD.domain;

public class ClientVersion {

    private String pc_version;

    public String getPc_version() {
        return pc_version;
    }

    public void setPc_version(String pc_version) {
        this.pc_version = pc_version;
    }
}
