package com.drarenia.library.kkcamera.entity;

import com.drarenia.library.kkcamera.base.BaseBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One entry of the camera's file list. dateTimeZone reads like "2024:05:01 10:20:30+08:00".
 */
public class ThetaPhoto extends BaseBean {

    private String fileUrl;
    private String dateTimeZone;

    public String getFileUrl() {
        return fileUrl;
    }

    /**
     * The shot's time from dateTimeZone, or 0 when it is missing or unreadable.
     */
    public long getTimeMillis() {
        if (dateTimeZone == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy:MM:dd HH:mm:ssXXX", Locale.US).parse(dateTimeZone).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
