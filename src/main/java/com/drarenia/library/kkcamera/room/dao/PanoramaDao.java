/*
 * Room DAO over the panorama table. Every method returns a Single, so its SQL runs only when
 * subscribed.
 */
package com.drarenia.library.kkcamera.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

/**
 * 全景对象
 */
@Dao
public interface PanoramaDao {
    /**
     * Emits the row id assigned to the inserted entity.
     */
    @Insert
    Single<Long> insert(PanoramaEntity panoramaEntity);

    /**
     * Matches the row by primary key and emits the number of rows changed, 0 if none matched.
     */
    @Update
    Single<Integer> update(PanoramaEntity panoramaEntity);

    @Delete
    Single<Integer> delete(PanoramaEntity panoramaEntity);

    @Delete
    Single<Integer> deleteList(List<PanoramaEntity> list);

    /**
     * If no row matches, Room makes the Single emit an error instead of null.
     */
    @Query("SELECT * FROM panorama WHERE id = :id")
    Single<PanoramaEntity> get(long id);

    @Query("SELECT * FROM panorama")
    Single<List<PanoramaEntity>> getAll();

    @Query("SELECT * FROM panorama WHERE type = :type")
    Single<List<PanoramaEntity>> getListByType(String type);

    /**
     * The code argument is compared with the name column.
     */
    @Query("SELECT * FROM panorama WHERE type = :type AND name = :code")
    Single<PanoramaEntity> get(String type, String code);
}
