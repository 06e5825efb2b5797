/*
 * Maps a JSON body onto SongResponse with a new Gson for each call; malformed JSON throws a Gson
 * exception.
 */
package com.drabedex.android.songsHD.parser;

import com.drabedex.android.songsHD.response.SongResponse;
import com.google.gson.Gson;

public class SongResponseParser {

    public SongResponse parse(String body) {
        return new Gson().fromJson(body, SongResponse.class);
    }
}
