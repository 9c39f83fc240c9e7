package com.drarenia.library.kkcamera.room.converter;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {
    /**
     * 时间戳转 Date
     * @param value 时间戳
     * @return Date
     */
    @TypeConverter
    public static Date timestampToDate(Long value) {
        // Null maps to null in both directions, so nullable columns round-trip. Values are epoch
        // milliseconds.
        return value == null ? null : new Date(value);
    }

    /**
     * Date 转时间戳
     * @param date 时间
     * @return 时间戳
     */
    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
