/*
 * Room access to the scene table: inserts emit the new row ids, delete emits how many rows went,
 * and each query is a Single that runs only when subscribed.
 */
package com.drarenia.library.kkcamera.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.drarenia.library.kkcamera.room.entity.SceneEntity;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

/**
 * 场景
 */
@Dao
public interface SceneDao {
    @Insert
    Single<Long> insert(SceneEntity sceneEntity);

    @Insert
    Single<List<Long>> insert(List<SceneEntity> list);

    @Delete
    Single<Integer> delete(SceneEntity sceneEntity);

    @Query("SELECT * FROM scene WHERE id = :id")
    Single<SceneEntity> get(long id);

    /**
     * Fails with EmptyResultSetException when no scene has the name.
     */
    @Query("SELECT * FROM scene WHERE name = :name")
    Single<SceneEntity> get(String name);

    /**
     * An empty table gives an empty list, not an error.
     */
    @Query("SELECT * FROM scene")
    Single<List<SceneEntity>> getAll();
}
