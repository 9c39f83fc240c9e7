/*
 * Opens the Room AppDatabase under a caller-chosen file name. The first time, it copies the file
 * from the bundled asset "database/kkcamera.db". Multi-instance invalidation keeps observers in
 * other processes current.
 */
package com.drarenia.library.kkcamera.room;

import android.app.Application;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.drarenia.library.kkcamera.room.database.AppDatabase;

/**
 * Room 数据库 module
 */
public class RoomModule {
    /**
     * Runs no SQL, so a version-1 file keeps its schema and must already match version 2 when Room
     * validates it.
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
        }
    };

    private Application application;

    public RoomModule(Application application) {
        this.application = application;
    }

    /**
     * Each call builds a new database instance.
     */
    public AppDatabase createAppDatabase(String databaseName) {
        return Room.databaseBuilder(application.getApplicationContext(), AppDatabase.class, databaseName)
                .enableMultiInstanceInvalidation()
                .createFromAsset("database/kkcamera.db") // 从 assets 中的预置数据库创建
                .addMigrations(MIGRATION_1_2)
                .build();
    }
}
