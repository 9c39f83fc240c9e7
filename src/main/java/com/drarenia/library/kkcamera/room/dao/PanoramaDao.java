package com.drarenia.library.kkcamera.room.dao;

import com.drarenia.library.kkcamera.room.entity.PanoramaEntity;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

/**
 * 全景对象
 */
public interface PanoramaDao {
    Single<Long> insert(PanoramaEntity panoramaEntity);

    Single<Integer> update(PanoramaEntity panoramaEntity);

    Single<Integer> delete(PanoramaEntity panoramaEntity);

    Single<Integer> deleteList(List<PanoramaEntity> list);

    Single<PanoramaEntity> get(long id);

    Single<List<PanoramaEntity>> getAll();

    /**
     * There are two get overloads: one looks up by numeric id, the other by a type and code pair.
     */
    Single<List<PanoramaEntity>> getListByType(String type);

    Single<PanoramaEntity> get(String type, String code);
}
