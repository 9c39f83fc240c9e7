/*
 * Names and indexes the single photo of a one-shot panorama in a given directory; unlike
 * PanoramaPhotoResource, the name and the index use the same number.
 */
package com.bralelor.camera.library.handler;

import android.text.TextUtils;
import android.util.Log;

/**
 * 拍照功能的相关资源（环拍）
 * <p/>
 *
 */
public class SinglePanoramaPhotoResource extends PhotoResource.PhotoResourceBase {
    private String directory;

    public SinglePanoramaPhotoResource(String dir) {
        this.directory = dir;
    }

    public String getDirectory() {
        return this.directory;
    }

    public String toPhotoName(int photoIndex) {
        // No offset, so index 0 becomes IMG_0.
        return "IMG_" + photoIndex;
    }

    /**
     * Parses the digits after the last underscore without subtracting one, so IMG_3 gives 3; null,
     * empty or non-numeric input gives -1.
     */
    public int parseIndex(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return -1;
        }

        String trimmedPath = filePath.trim();
        int nameLength = trimmedPath.length();
        int endIndex = filePath.lastIndexOf("_");
        if (endIndex < nameLength - 1) {
            String numberPart = trimmedPath.substring(endIndex + 1);
            try {
                return Integer.parseInt(numberPart);
            } catch (NumberFormatException e) {
                Log.w("HZSinglePanoramaPhotoResource", "Parse res file index failed.");
            }
        }

        return -1;
    }

    public String toFileName(int index) {
        return index + ".jpg";
    }

    public int getPhotoCount() {
        return 1;
    }
}
