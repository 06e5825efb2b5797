/*
 * Fetches song catalogue data from the API on a background thread and stores it in the local
 * database. Each start command launches a SongDataThread, which requests the data and calls
 * handleResponse. That method compares the stored version with the response and either refreshes
 * only the version row or replaces all categories and songs. Results go out as message codes
 * through handler, where SongDataHandler records an API status with saveApiVersion and then stops
 * the service. The loading flag is shared with the thread and guarded by synchronizing on the
 * service.
 */
package com.drabedex.android.songsHD.down;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.drabedex.android.songsHD.common.SharedPrefsHelper;
import com.drabedex.android.songsHD.common.CommonUtils;
import com.drabedex.android.songsHD.db.SongDao;
import com.drabedex.android.songsHD.domain.AgeEntity;
import com.drabedex.android.songsHD.domain.ClientVersion;
import com.drabedex.android.songsHD.domain.SongEntity;
import com.drabedex.android.songsHD.internal.util.LogUtils;
import com.drabedex.android.songsHD.response.SongResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口数据的处理
 */

public class ServiceSongData extends Service {

    /**
     * Created during construction of the service, so it is bound to the main thread's looper and
     * its messages run there even when sent from the loader thread.
     */
    Handler handler = new SongDataHandler(this);

    /**
     * Set by SongDataThread under the service's lock; once it is set, later threads on this
     * instance return without loading.
     */
    boolean loading;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start spawns a thread; the loading flag turns away any thread after the first.
        startLoading();
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * 开启线程加载
     */
    public void startLoading() {
        new SongDataThread(this).start();
    }

    /**
     * 保存api状态
     */
    void saveApiVersion(int version) {
        LogUtils.log("==========api更新====" + version);
        // Stored under the "main_data" key, which SongDataHandler reads back when a request fails.
        CommonUtils.putInt(this, version, "main_data");
    }
    /**
     * 相应数据处理
     *
     * @param songResponse response对象
     */
    void handleResponse( SongResponse songResponse) {
        ClientVersion app = songResponse.getApp();
        List<AgeEntity> ageEntities = songResponse.getContents();
        // Only the first stored version row is compared, by its pc_version.
        List<ClientVersion> appChecks = SongDao.getVersions(this);
        if (appChecks.size() > 0) {
            System.out.println(appChecks.get(0).getPc_version() + "======版本======" + app.getPc_version());
            if (appChecks.get(0).getPc_version().equals(app.getPc_version())) {
                // When the versions match, the category and song tables are left as they are; only
                // the version row is replaced, then code 2 is reported.
                SongDao.clearVersions(this);
                SongDao.saveVersion(this, app);
                handler.sendEmptyMessage(2);
            } else {
                // 版本升级
                saveSongData(app, ageEntities);
            }
        } else {
            // With no stored version, the data is always saved in full.
            saveSongData(app, ageEntities);
        }
    }
    /**
     * 存储数据
     *
     * @param app         appversion
     * @param ageEntities age
     */
    void saveSongData(ClientVersion app, List<AgeEntity> ageEntities) {
        long startTime = System.currentTimeMillis();
        int ageSize = ageEntities.size();
        List<AgeEntity> ages = new ArrayList<>();
        List<SongEntity> songs = new ArrayList<>();
        // Both tables are cleared before the new lists are built and saved, so the response fully
        // replaces the stored catalogue.
        SongDao.clearAges(this);
        SongDao.clearSongs(this);
        for (int i = 0; i < ageSize; i++) {
            String catname = "";
            AgeEntity ageEntity = ageEntities.get(i);
            List<SongEntity> songentities = ageEntity.getCat_contents();
            int catID = ageEntity.getCatid();
            int songSize = songentities.size();
            // Category 326 also carries ad data, which is written to shared preferences under
            // "banner" whatever its song count.
            if (catID == 326){
                LogUtils.log("===WelcomeActivity===banner==="+ageEntity.getAds());
                SharedPrefsHelper.getInstance(this).put("banner", ageEntity.getAds());
            }
            // Only categories with songs are stored and give their name to their songs; an empty
            // category is dropped.
            if (songSize > 0) {
                // The state comes from the category id: 474 and 475 give 2, 476 gives 3, and any
                // other id gives 0. Songs below get the same value as their category. Example:
                // catid 476 with three songs, one of them null, stores the category and two songs,
                // all with state 3.
                if (catID == 474||catID == 475){
                    ageEntity.setStates(2);
                }else if (catID == 476){
                    ageEntity.setStates(3);
                }else {
                    ageEntity.setStates(0);
                }
                ages.add(ageEntity);
                catname = ageEntity.getCatname();
            }
            for (SongEntity songentity : songentities) {
                // Null entries in the list are skipped.
                if (songentity != null) {
                    if (catID == 474||catID == 475){
                        songentity.setStates(2);
                    }else if (catID == 476){
                        songentity.setStates(3);
                    }else {
                        songentity.setStates(0);
                    }
                    songentity.setCatName(catname);
                    songs.add(songentity);
                }
            }
        }
        System.out.println("===========****21*");
        SongDao.saveAges(this, ages);
        SongDao.saveSongs(this, songs);
        System.out.println("===========****22*");
        // The version is saved only after the ages and songs; code 3 then reports the update.
        SongDao.clearVersions(this);
        SongDao.saveVersion(this, app);
        handler.sendEmptyMessage(3);
        long endTime = System.currentTimeMillis();
        System.out.println("===========****2*项目复制，用时" + (endTime - startTime) + "ms*****");
    }
}
