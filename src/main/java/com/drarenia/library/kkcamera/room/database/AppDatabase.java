/*
 * Room database over the panorama and scene tables, with DateConverter mapping dates for both;
 * each abstract method returns the DAO that Room generates for it.
 */
package com.drarenia.library.kkcamera.room.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.drarenia.library.kkcamera.room.converter.DateConverter;
import com.drarenia.library.kkcamera.room.dao.PanoramaDao;
import com.drarenia.library.kkcamera.room.dao.SceneDao;
import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;
import com.drarenia.library.kkcamera.room.entity.SceneEntity;

/**
 * Version 2: RoomModule's MIGRATION_1_2 brings the shipped version 1 database up unchanged.
 */
@Database(entities = {PanoramaEntity.class, SceneEntity.class}, version = 2, exportSchema = false)
@TypeConverters(DateConverter.class)
public abstract class AppDatabase extends RoomDatabase {
    public abstract PanoramaDao panoramaDao();

    // Changing either entity means raising the version above and adding a matching migration for
    // existing databases.
    public abstract SceneDao sceneDao();
}
