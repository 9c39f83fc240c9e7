package com.drarenia.library.kkcamera.base;

import androidx.room.PrimaryKey;

import java.util.Date;

public class BaseEntity extends BaseBean {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public Date createDate;

    public Date modifyDate;

    {
        createDate = new Date();
        // Holds the same Date object as createDate, not a copy, until something assigns a new
        // date.
        modifyDate = createDate;
    }
}
