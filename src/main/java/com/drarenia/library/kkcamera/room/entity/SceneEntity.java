package com.drarenia.library.kkcamera.room.entity;

import androidx.room.Entity;

import com.drarenia.library.kkcamera.base.BaseEntity;

/**
 * A scene name offered for tagging panoramas.
 */
@Entity(tableName = "scene")
public class SceneEntity extends BaseEntity {

    public String name;
}
