/*
 * Writes EXIF tags into photo files. copyDefaultExifInfo reads a fixed set of tags from a source
 * photo, replaces the time tags with the current time and several exposure and format tags with
 * fixed values, and writes the merged set to a new file. The other two methods write only an
 * Artist value or the pixel dimensions, and every write goes through
 * CameraUtils.writeExifAttributes.
 */
package com.velvilix.camera.photoprocessor;

import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.command.CameraUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class HZDefaultPhotoExifHelper {
    /// 拷贝默认的EXIF信息到目标照片中.
    /// @param originFilePath 原始照片路径.
    /// @param newFilePath 新照片路径.
    public void copyDefaultExifInfo(String originFilePath, String newFilePath) {
        // 配置需要读取的字段列表
        ArrayList<String> exifFieldList = new ArrayList<>();
        // 版本
        exifFieldList.add(ExifInterface.TAG_EXIF_VERSION);
        // 拍摄时间
        exifFieldList.add(ExifInterface.TAG_DATETIME_ORIGINAL);
        exifFieldList.add(ExifInterface.TAG_DATETIME_DIGITIZED);
        exifFieldList.add(ExifInterface.TAG_DATETIME);
        // 设备
        exifFieldList.add(ExifInterface.TAG_MAKE);
        exifFieldList.add(ExifInterface.TAG_MODEL);
        // 作者
        exifFieldList.add(ExifInterface.TAG_ARTIST);
        // 软件
        exifFieldList.add(ExifInterface.TAG_SOFTWARE);
        // 光圈值
        exifFieldList.add(ExifInterface.TAG_F_NUMBER);
        // 快门速度
        exifFieldList.add(ExifInterface.TAG_EXPOSURE_TIME);
        // 曝光补偿
        exifFieldList.add(ExifInterface.TAG_EXPOSURE_BIAS_VALUE);
        // ISO
        exifFieldList.add(ExifInterface.TAG_ISO_SPEED_RATINGS);
        // 色彩空间
        exifFieldList.add(ExifInterface.TAG_COLOR_SPACE);
        // 原始图片分辨率
        exifFieldList.add(ExifInterface.TAG_PIXEL_X_DIMENSION);
        exifFieldList.add(ExifInterface.TAG_PIXEL_Y_DIMENSION);
        // GPS信息
        exifFieldList.add(ExifInterface.TAG_GPS_VERSION_ID);
        exifFieldList.add(ExifInterface.TAG_GPS_LATITUDE);
        exifFieldList.add(ExifInterface.TAG_GPS_LATITUDE_REF);
        exifFieldList.add(ExifInterface.TAG_GPS_LONGITUDE);
        exifFieldList.add(ExifInterface.TAG_GPS_LONGITUDE_REF);
        exifFieldList.add(ExifInterface.TAG_GPS_ALTITUDE);
        exifFieldList.add(ExifInterface.TAG_GPS_ALTITUDE_REF);
        // 其他
        exifFieldList.add(ExifInterface.TAG_EXIF_VERSION);
        exifFieldList.add(ExifInterface.TAG_LIGHT_SOURCE);
        exifFieldList.add(ExifInterface.TAG_ORIENTATION);

        // 读取并保存EXIF信息
        HashMap<String, String> exifInfo = null;
        // Nothing is read or written when CameraUtils.getExistingFilePath gives null for the
        // source path.
        String validOriginFilePath = CameraUtils.getExistingFilePath(originFilePath);
        if ((null != validOriginFilePath) && (exifFieldList.size() > 0)) {
            exifInfo = new HashMap<>();
            // An IOException is only logged; the map, empty or partly filled, is still completed
            // with the fixed values and written below.
            try {
                ExifInterface originFileExif = new ExifInterface(validOriginFilePath);
                for (String field : exifFieldList) {
                    String value = originFileExif.getAttribute(field);
                    if (null != value) {
                        exifInfo.put(field, value);
                    }
                }
            } catch (IOException ignored) {
                Log.w("HZPhotoExifHelper", "Read exif information failed.");
            }
        }
        if (null == exifInfo) {
            return;
        }

        HashMap<String, String> newExifInfo = new HashMap<>();
        // The current time is formatted in EXIF's colon layout in the fixed GMT+8 zone, whatever
        // the device's zone, and the result goes into all three date tags.
        long currentTimestamp = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String currentTime = format.format(new Date(currentTimestamp));
        newExifInfo.put(ExifInterface.TAG_DATETIME, currentTime);
        newExifInfo.put(ExifInterface.TAG_DATETIME_DIGITIZED, currentTime);
        newExifInfo.put(ExifInterface.TAG_DATETIME_ORIGINAL, currentTime);
        newExifInfo.put(ExifInterface.TAG_COLOR_SPACE, String.valueOf(1));
        newExifInfo.put(ExifInterface.TAG_EXPOSURE_BIAS_VALUE, "0/256");
        newExifInfo.put(ExifInterface.TAG_F_NUMBER, "2.3");

        // Because putAll runs after reading, these values replace the source's: a source F-number
        // of 1.8 is written as 2.3.
        exifInfo.putAll(newExifInfo);

        HashMap<String, String> defaultExifInfo = new HashMap<>();
        defaultExifInfo.put(ExifInterface.TAG_EXIF_VERSION, "0230");
        defaultExifInfo.put(ExifInterface.TAG_LIGHT_SOURCE, String.valueOf(0));
        defaultExifInfo.put(ExifInterface.TAG_ORIENTATION, String.valueOf(1));
        // These are applied last, so version, light source and orientation always take these
        // constants; a source orientation of 6 is written as 1.
        exifInfo.putAll(defaultExifInfo);

        // Only the target path is passed on here; this method does not check that it exists.
        CameraUtils.writeExifAttributes(newFilePath, exifInfo);
    }

    /// 写入相机信息到指定照片中.
    /// @param photoFilePath 目标照片文件路径.
    /// @param cameraName 相机名字.
    /// @param manufacturer 厂商名字.
    public void writeXHWCameraInfo(String photoFilePath, String cameraName, String manufacturer) {
        String validPhotoFilePath = CameraUtils.getExistingFilePath(photoFilePath);
        if (null == validPhotoFilePath) {
            return;
        }

        // Nothing is written unless the file exists and at least one name is non-empty. With
        // manufacturer "M" and an empty camera name, the Artist tag becomes "M-".
        if (TextUtils.isEmpty(cameraName) && TextUtils.isEmpty(manufacturer)) {
            return;
        }

        HashMap<String, String> exifInfo = new HashMap<>();
        // Stored in the Artist tag as "manufacturer-cameraName"; a missing name is left empty.
        exifInfo.put(ExifInterface.TAG_ARTIST, ((manufacturer == null ? "" : manufacturer) + "-"
                + (cameraName == null ? "" : cameraName)));
        CameraUtils.writeExifAttributes(photoFilePath, exifInfo);
    }

    /// 写入全景图分辨率到指定照片中.
    public void writeXHWPhotoDimension(String photoFilePath, int width, int height) {
        // Unlike the other methods, this one does not check the path; width and height are written
        // as decimal strings with no range check.
        HashMap<String, String> exifInfo = new HashMap<>();
        exifInfo.put(ExifInterface.TAG_PIXEL_X_DIMENSION, String.valueOf(width));
        exifInfo.put(ExifInterface.TAG_PIXEL_Y_DIMENSION, String.valueOf(height));
        CameraUtils.writeExifAttributes(photoFilePath, exifInfo);
    }
}
