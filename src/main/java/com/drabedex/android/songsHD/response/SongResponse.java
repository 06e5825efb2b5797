/*
 * Top-level catalogue reply as Gson fills it: "app" becomes the ClientVersion and "contents" the
 * list of age categories, and a missing key leaves its field null.
 */
package com.drabedex.android.songsHD.response;

import com.drabedex.android.songsHD.domain.AgeEntity;
import com.drabedex.android.songsHD.domain.ClientVersion;

import java.util.List;

public class SongResponse {

    private ClientVersion app;
    private List<AgeEntity> contents;

    public ClientVersion getApp() {
        return app;
    }

    public List<AgeEntity> getContents() {
        return contents;
    }
}
