/*
 * Names and indexes the four photos of a panorama capture stored under one directory; photo names
 * count from 1, while indexes count from 0.
 */
package com.bralelor.camera.library.handler;

import android.text.TextUtils;
import android.util.Log;

/**
 * 拍照功能的相关资源（环拍）
 * <p/>
 *
 */
public class PanoramaPhotoResource extends PhotoResource.PhotoResourceBase {
    private String directory;

    public PanoramaPhotoResource(String dir) {
        this.directory = dir;
    }

    public String getDirectory() {
        return this.directory;
    }

    public String toPhotoName(int photoIndex) {
        // Adds one, so index 0 becomes IMG_1, which parseFileIndex turns back into 0.
        return "IMG_" + (photoIndex + 1);
    }

    /**
     * Reads the digits after the last underscore and subtracts one, so IMG_3 gives 2; null, empty
     * or non-numeric input gives -1. TakePhotoHandler calls this statically.
     */
    public static int parseFileIndex(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return -1;
        }

        String trimmedName = fileName.trim();
        int nameLength = trimmedName.length();
        int endIndex = fileName.lastIndexOf("_");
        if (endIndex < nameLength -1) {
            String numberPart = trimmedName.substring(endIndex + 1);
            try {
                return Integer.parseInt(numberPart) - 1;
            } catch (NumberFormatException e) {
                Log.w("HZPanoramaPhotoResource", "Parse res file index failed.");
            }
        }

        return -1;
    }

    public int parseIndex(String fileName) {
        return parseFileIndex(fileName);
    }

    public String toFileName(int index) {
        return index + ".jpg";
    }

    public int getPhotoCount() {
        return 4;
    }
}
