/*
 * One song: its category name and states, filled by Gson and saved by SongDao.saveSongs as exactly
 * these two columns.
 */
package com.drabedex.android.songsHD.domain;

public class SongEntity {

    private String catName;
    private int states;

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public int getStates() {
        return states;
    }

    public void setStates(int states) {
        this.states = states;
    }
}
