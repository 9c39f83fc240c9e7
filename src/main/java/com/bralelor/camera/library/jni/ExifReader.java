/*
 * Fetches a picture's EXIF data from native code as JSON-formatted bytes and converts them to a
 * String. Callers go through one shared instance, created lazily under a class lock.
 */
package com.bralelor.camera.library.jni;

import com.bralelor.camera.library.command.CameraUtils;
import com.velvilix.cpdemo.CommonJNIInterface;

public class ExifReader {
    private static ExifReader instance = null;

    public static ExifReader getInstance() {
        synchronized (ExifReader.class) {
            if (null == instance) {
                instance = new ExifReader();
            }

            return instance;
        }
    }

    public String getExif(String picPath, ExifFormat format) {
        byte[] jsonExif = CommonJNIInterface.GetExifWithJsonFormat(picPath, format.getValue());
        return CameraUtils.bytesToString(jsonExif);
    }

    public enum ExifFormat {
        /**
         * The int passed to native code selects the level of detail: 1 for simple, 2 for detailed.
         */
        kSimple(1), kDetail(2);

        private final int mValue;

        ExifFormat(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
