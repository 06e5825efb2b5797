/*
 * Stores the last fetched catalogue in the SQLite file "songs.db", with one table for the version
 * string, one for age categories and one for songs. Each method opens its own database through a
 * new helper and closes it when done, so callers hold no connection. Saving only appends rows, so
 * replacing earlier data needs the matching clear call first.
 */
package com.drabedex.android.songsHD.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabedex.android.songsHD.domain.AgeEntity;
import com.drabedex.android.songsHD.domain.ClientVersion;
import com.drabedex.android.songsHD.domain.SongEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌曲数据库
 */
public class SongDao {

    static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "songs.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The ages table keeps only catid, catname, ads and states, so an age's cat_contents
            // list is not stored here, and songs rows carry no catid linking them to an age.
            db.execSQL("CREATE TABLE versions (pc_version TEXT)");
            db.execSQL("CREATE TABLE ages (catid INTEGER, catname TEXT, ads TEXT, states INTEGER)");
            db.execSQL("CREATE TABLE songs (catname TEXT, states INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Each call creates a fresh helper, which creates the tables the first time the file is
     * opened.
     */
    static SQLiteDatabase open(Context context) {
        return new DbHelper(context).getWritableDatabase();
    }

    /**
     * Deletes every row but keeps the table.
     */
    static void clear(Context context, String table) {
        try (SQLiteDatabase db = open(context)) {
            db.delete(table, null, null);
        }
    }

    public static List<ClientVersion> getVersions(Context context) {
        List<ClientVersion> versions = new ArrayList<>();
        try (SQLiteDatabase db = open(context);
             Cursor cursor = db.query("versions", null, null, null, null, null, null)) {
            // Reads column 0, the only column of versions; an empty table gives an empty list.
            while (cursor.moveToNext()) {
                ClientVersion version = new ClientVersion();
                version.setPc_version(cursor.getString(0));
                versions.add(version);
            }
        }
        return versions;
    }

    public static void clearVersions(Context context) {
        clear(context, "versions");
    }

    /**
     * Adds a row rather than replacing one, so without clearVersions first, getVersions returns
     * both old and new rows.
     */
    public static void saveVersion(Context context, ClientVersion version) {
        ContentValues values = new ContentValues();
        values.put("pc_version", version.getPc_version());
        try (SQLiteDatabase db = open(context)) {
            db.insert("versions", null, values);
        }
    }

    public static void clearAges(Context context) {
        clear(context, "ages");
    }

    public static void clearSongs(Context context) {
        clear(context, "songs");
    }

    public static void saveAges(Context context, List<AgeEntity> ages) {
        try (SQLiteDatabase db = open(context)) {
            // One transaction covers the whole list, so all inserts are committed together instead
            // of one commit per row; an empty list commits nothing.
            db.beginTransaction();
            for (AgeEntity age : ages) {
                ContentValues values = new ContentValues();
                values.put("catid", age.getCatid());
                values.put("catname", age.getCatname());
                values.put("ads", age.getAds());
                values.put("states", age.getStates());
                db.insert("ages", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Works like saveAges but writes only each song's catname and states.
     */
    public static void saveSongs(Context context, List<SongEntity> songs) {
        try (SQLiteDatabase db = open(context)) {
            db.beginTransaction();
            for (SongEntity song : songs) {
                ContentValues values = new ContentValues();
                values.put("catname", song.getCatName());
                values.put("states", song.getStates());
                db.insert("songs", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }
}
