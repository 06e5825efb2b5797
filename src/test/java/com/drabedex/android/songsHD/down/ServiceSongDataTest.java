/*
 * Runs ServiceSongData against the "/songs" path of StandInServer and checks what it writes to the
 * songs.db tables ages, songs and versions, and to the "songsHD" preferences "banner" and
 * "main_data". load() starts the service, runs one command, waits for its action_finish_loading
 * broadcast and checks that it stopped itself. rows() reads query results back as comma-joined
 * strings. The tests cover a first load, reloads with the same or a new pc_version, and failed
 * loads with and without stored data.
 */
package com.drabedex.android.songsHD.down;

import static com.drabedex.android.songsHD.StandInServer.await;
import static com.drabedex.android.songsHD.StandInServer.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.drabedex.android.songsHD.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceSongDataTest {

    /**
     * The %s is filled with pc_version by String.format. Catid 9 has no entries and the tests
     * expect it to be dropped. Only Top has ads, and each of its two entries becomes a songs row,
     * which is why "Top,0" appears twice.
     */
    static final String CATALOGUE = "{\"app\":{\"pc_version\":\"%s\"},\"contents\":["
            + "{\"catid\":326,\"catname\":\"Top\",\"ads\":\"banner.png\",\"cat_contents\":[{},{}]},"
            + "{\"catid\":475,\"catname\":\"Kids\",\"cat_contents\":[{}]},"
            + "{\"catid\":476,\"catname\":\"Old\",\"cat_contents\":[{}]},"
            + "{\"catid\":9,\"catname\":\"Empty\",\"cat_contents\":[]}]}";
    /**
     * SMALL is ignored under an unchanged version and replaces everything under a new one.
     */
    static final String SMALL = "{\"app\":{\"pc_version\":\"%s\"},\"contents\":["
            + "{\"catid\":12,\"catname\":\"New\",\"cat_contents\":[{}]}]}";

    final Application application = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = application.getSharedPreferences("songsHD", Context.MODE_PRIVATE);
    /**
     * Counts finish broadcasts. Zero also means this test instance has not registered its receiver
     * yet.
     */
    int finished;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** Starts the service by Intent, as Android does, and waits for it to stop itself. */
    void load() throws Exception {
        // Registering only once keeps each broadcast counted once. A second receiver would make
        // the count jump by two, and the equality wait below would time out.
        if (finished == 0) {
            LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    finished++;
                }
            }, new IntentFilter("com.drabedex.android.songsHD:action_finish_loading"));
        }
        int before = finished;
        application.startService(new Intent(application, ServiceSongData.class));
        // startService only records the Intent, which is then fetched and run through a built
        // service.
        Robolectric.buildService(ServiceSongData.class, shadowOf(application).getNextStartedService())
                .create().startCommand(0, 1);
        await(() -> finished == before + 1);
        // A recorded stopped service shows the service stopped itself after loading.
        assertNotNull(shadowOf(application).getNextStoppedService());
    }

    List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        // Opens the same database file the service wrote to. try-with-resources closes both the
        // cursor and the database.
        try (SQLiteDatabase db = application.openOrCreateDatabase("songs.db", 0, null);
             Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // A null column comes out as "null", as in "475,Kids,null,2".
                    row.append(i > 0 ? "," : "").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void firstLoadStoresTheCatalogue() throws Exception {
        serve("/songs", String.format(CATALOGUE, "1.2"));
        load();
        assertEquals(List.of("326,Top,banner.png,0", "475,Kids,null,2", "476,Old,null,3"),
                rows("SELECT catid, catname, ads, states FROM ages ORDER BY catid"));
        assertEquals(List.of("Kids,2", "Old,3", "Top,0", "Top,0"),
                rows("SELECT catname, states FROM songs ORDER BY catname"));
        assertEquals(List.of("1.2"), rows("SELECT pc_version FROM versions"));
        assertEquals("banner.png", prefs.getString("banner", null));
        // main_data is 3 after data from the server is stored, as it is again after the version
        // change below.
        assertEquals(3, prefs.getInt("main_data", 0));
    }

    @Test
    public void sameVersionKeepsTheDataAndNewVersionReplacesIt() throws Exception {
        serve("/songs", String.format(CATALOGUE, "1.2"));
        load();
        serve("/songs", String.format(SMALL, "1.2"));
        load();
        // A load with the same version leaves the three stored categories untouched but sets
        // main_data to 2.
        assertEquals(3, rows("SELECT * FROM ages").size());
        assertEquals(2, prefs.getInt("main_data", 0));

        serve("/songs", String.format(SMALL, "1.3"));
        load();
        // A new version replaces all categories and the stored version.
        assertEquals(List.of("12,New,0"), rows("SELECT catid, catname, states FROM ages"));
        assertEquals(List.of("1.3"), rows("SELECT pc_version FROM versions"));
        assertEquals(3, prefs.getInt("main_data", 0));
    }

    @Test
    public void failedLoadMarksTheApiStateByWhatWasThere() throws Exception {
        // Without a body the server answers 404. With nothing stored, the failure sets main_data
        // to 1.
        StandInServer.remove("/songs");
        load();
        assertEquals(1, prefs.getInt("main_data", 0));

        serve("/songs", String.format(CATALOGUE, "1.2"));
        load();
        serve("/songs", "not a catalogue");
        load();
        // An unparsable body after a good load sets main_data to 2 and keeps the stored rows.
        assertEquals(2, prefs.getInt("main_data", 0));
        assertEquals(3, rows("SELECT * FROM ages").size());
    }
}
