/*
 * Static helpers shared by the command classes: they map a command name string to an
 * HZCameraEvent, split, join and search byte arrays, convert between strings and UTF-8 bytes,
 * compare dotted version strings, check a file path, and write EXIF tags into a photo file. Each
 * method stands alone, with no shared state and no required call order. Most of them return null
 * instead of throwing for null or empty input; the exceptions are noted at each method.
 */
package com.bralelor.camera.library.command;

import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.cameramanager.HZCameraEvent;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

public class CameraUtils {
    /**
     * Matches the whole string exactly and case-sensitively against the known command names. Null,
     * empty or unmatched input gives kUnknown, so a caller cannot tell an unknown name from a
     * missing one.
     */
    public static HZCameraEvent toCameraEvent(String command) {
        if (TextUtils.isEmpty(command)) {
            return HZCameraEvent.kUnknown;
        } else if (command.equals("setWhiteBalance")) {
            return HZCameraEvent.kSetWhiteBalance;
        } else if (command.equals("sendInfoCmd")) {
            return HZCameraEvent.kNotifySystemInformation;
        } else if (command.equals("getFirmwareInfo")) {
            return HZCameraEvent.kGetFirmwareInfo;
        } else if (command.equals("setDelayTimeHardware")) {
            return HZCameraEvent.kSetTakePhotoDelayInterval;
        } else if (command.equals("takePhoto")) {
            return HZCameraEvent.kTakePhoto;
        } else if (command.equals("setSteeringPosition")) {
            return HZCameraEvent.kSetSteeringMachinePoint;
        } else if (command.equals("getOnePicture")) {
            return HZCameraEvent.kRequestPhotoResFile;
        } else if (command.equals("setSysTime")) {
            return HZCameraEvent.kSetSystemTime;
        } else if (command.equals("audioSwitch")) {
            return HZCameraEvent.kSetPromptToneVolume;
        } else if (command.equals("takePhotoType")) {
            return HZCameraEvent.kSetTakingPhotoMode;
        } else if (command.equals("getFileNameList")) {
            return HZCameraEvent.kRequestPhotoResNameList;
        } else if (command.equals("deletePartFile")) {
            return HZCameraEvent.kDeletePhotoResByNameList;
        } else if (command.equals("deleteAllFile")) {
            return HZCameraEvent.kDeleteAllPhotoRes;
        } else if (command.equals("getCalibrationTable")) {
            return HZCameraEvent.kRequestCameraInfo;
        } else if (command.equals("client_more_than_one")) {
            return HZCameraEvent.kCameraInUsed;
        } else if (command.equals("recvUpgradePatch")) {
            return HZCameraEvent.kSendFirmwarePackage;
        }

        return HZCameraEvent.kUnknown;
    }

    /**
     * Returns a new array holding b1 followed by b2, treating null like an empty array. For
     * example, b1 = {1,2} and b2 = null gives a new {1,2}. The result is null, not an empty array,
     * when both inputs are null or empty.
     */
    public static byte[] concatBytes(byte[] b1, byte[] b2) {
        int b1Len = 0;
        int b2Len = 0;
        if (b1 != null) b1Len = b1.length;
        if (b2 != null) b2Len = b2.length;
        if (b1 != null && b1.length > 0) {
            if (b1.length < b1Len) {
                b1Len = b1.length > 0 ? b1.length : 0;
            }
        } else {
            b1Len = 0;
        }
        if (b2 != null && b2.length > 0) {
            if (b2.length < b2Len) {
                b2Len = b2.length > 0 ? b2.length : 0;
            }
        } else {
            b2Len = 0;
        }

        byte[] bytes;
        if (b1Len > 0 && b2Len > 0) {
            bytes = new byte[b1Len + b2Len];
            System.arraycopy(b1, 0, bytes, 0, b1Len);
            System.arraycopy(b2, 0, bytes, b1Len, b2Len);
        } else if (b1Len > 0) {
            bytes = new byte[b1Len];
            System.arraycopy(b1, 0, bytes, 0, b1Len);
        } else if (b2Len > 0) {
            bytes = new byte[b2Len];
            System.arraycopy(b2, 0, bytes, 0, b2Len);
        } else {
            bytes = null;
        }

        return bytes;
    }

    /**
     * The path is trimmed before the check, and the trimmed form is what is returned. It is
     * returned only when it names an existing regular file that can be read; a directory or a
     * missing file gives null.
     */
    public static String getExistingFilePath(String path) {
        if (TextUtils.isEmpty(path)) return null;

        path = path.trim();
        File file = new File(path);

        return file.exists() && file.isFile() && file.canRead() ? path : null;
    }

    /**
     * Null or an empty string gives null, not an empty array.
     */
    public static byte[] toUtf8Bytes(String string) {
        if (TextUtils.isEmpty(string)) return null;

        return string.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Returns true only when src is strictly newer than dst. Components are compared as integers,
     * left to right, and a missing component counts as 0. For example, "1.2.10" against "1.2.9"
     * stops at 10 > 9 and gives true, while "1.2" against "1.2.0" finds every part equal and gives
     * false.
     */
    public static boolean isVersionNewerThan(String src, String dst) {
        // The empty dst check comes first, so two empty versions give true. A part that is not a
        // number makes Integer.valueOf throw NumberFormatException.
        if (TextUtils.isEmpty(dst)) return true;
        if (TextUtils.isEmpty(src)) return false;

        int srcInt;
        int dstInt;
        String[] srcNums = src.trim().split("\\.");
        int srcNumsSize = srcNums.length;
        String[] dstNums = dst.trim().split("\\.");
        int dstNumsSize = dstNums.length;
        int maxSize = dstNumsSize > srcNumsSize ? dstNumsSize : srcNumsSize;
        for (int i = 0; i < maxSize; ++i) {
            if (i < srcNumsSize) {
                srcInt = Integer.valueOf(srcNums[i]);
            } else {
                srcInt = 0;
            }
            if (i < dstNumsSize) {
                dstInt = Integer.valueOf(dstNums[i]);
            } else {
                dstInt = 0;
            }
            if (srcInt != dstInt) {
                return srcInt > dstInt;
            }
        }

        return false;
    }

    /**
     * Brute-force search that returns the first offset where the whole pattern matches, or -1. For
     * example, pattern {3,4} in {1,3,4} gives 1. An empty pattern gives 0, and a null array throws
     * NullPointerException.
     */
    public static int indexOfBytes(byte[] bytesPattern, byte[] bytes) {
        int patternLen = bytesPattern.length;
        int bytesLen = bytes.length;
        if (patternLen > bytesLen) return -1;

        // maxIndex is the last offset at which the pattern still fits, so bytes[i + j] stays in
        // range.
        int maxIndex = bytesLen - patternLen;
        for (int i = 0; i <= maxIndex; ++i) {
            boolean match = true;

            for (int j = 0; j < patternLen; ++j) {
                if (bytesPattern[j] != bytes[i + j]) {
                    match = false;
                    break;
                }
            }

            if (match) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns true only when the path names a readable file, the map is non-empty and
     * saveAttributes completes without an IOException.
     */
    public static boolean writeExifAttributes(String filePath, Map<String, String> exifAttributes) {
        filePath = getExistingFilePath(filePath);
        if (filePath == null) return false;

        boolean result = false;
        if (exifAttributes != null && exifAttributes.size() > 0) {
            try {
                ExifInterface exif = new ExifInterface(filePath);

                for (Map.Entry<String, String> entry : exifAttributes.entrySet()) {
                    String attrKey = entry.getKey();
                    String attrValue = entry.getValue();
                    // Entries with an empty key or value are skipped. saveAttributes still runs,
                    // and the method still returns true, when every entry was skipped.
                    if (TextUtils.isEmpty(attrKey) || TextUtils.isEmpty(attrValue)) continue;

                    exif.setAttribute(attrKey, attrValue);
                }

                exif.saveAttributes();

                result = true;
            } catch (IOException e) {
                Log.w("HZPhotoExifHelper", "Write exif info failed.");
            }
        }

        return result;
    }

    /**
     * Copies len bytes starting at startIndex. For example, a source of length 10 with start 8 and
     * len 3 needs 11 bytes, so it returns null. A negative start or length is not caught here and
     * makes the array copy or allocation throw.
     */
    public static byte[] subBytes(byte[] src, int startIndex, int len) {
        if (src.length < startIndex + len) {
            return null;
        }

        byte[] dst = new byte[len];
        System.arraycopy(src, startIndex, dst, 0, len);
        return dst;
    }

    /**
     * Works in two passes: it sums the lengths of the non-null entries, then copies them in list
     * order into one buffer of exactly that size. Null entries are skipped. A list holding only
     * null or empty arrays gives an empty array, not null.
     */
    public static byte[] joinByteArrays(ArrayList<byte[]> list) {
        if (list == null || list.size() <= 0) return null;

        int length = 0;
        for (byte[] bytes : list) {
            if (bytes != null) {
                length += bytes.length;
            }
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[length]);
        for (byte[] bytes : list) {
            if (bytes != null && bytes.length > 0) {
                byteBuffer.put(bytes);
            }
        }

        return byteBuffer.array();
    }

    /**
     * Decodes the bytes as UTF-8 and trims leading and trailing whitespace. Null or empty input
     * gives null.
     */
    public static String bytesToString(byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            return new String(bytes, StandardCharsets.UTF_8).trim();
        }
        return null;
    }
}
