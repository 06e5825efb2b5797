/*
 * One age category as Gson fills it from the "contents" array: the field names match the JSON
 * keys, cat_contents holds the category's songs, and states is the only field that can be changed
 * after parsing.
 */
package com.drabedex.android.songsHD.domain;

import java.util.List;

public class AgeEntity {

    private int catid;
    private String catname;
    private String ads;
    private List<SongEntity> cat_contents;
    private int states;

    public int getCatid() {
        return catid;
    }

    public String getCatname() {
        return catname;
    }

    public String getAds() {
        return ads;
    }

    public List<SongEntity> getCat_contents() {
        return cat_contents;
    }

    public int getStates() {
        return states;
    }

    public void setStates(int states) {
        this.states = states;
    }
}
