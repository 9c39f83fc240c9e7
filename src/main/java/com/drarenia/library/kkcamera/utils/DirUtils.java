/*
 * Resolves app-specific cache, files and picture directories, preferring external storage when it
 * is mounted and falling back to internal storage otherwise. The cache and files lookups can also
 * create a named subdirectory beneath whichever root was chosen.
 */
package com.drarenia.library.kkcamera.utils;

import android.content.ContextWrapper;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public class DirUtils {

    /**
     * app 使用的缓存目录
     * 外部存储不可用时使用内部缓存目录
     * @param context
     * @param subDirName 子目录名，为 null 时返回缓存目录本身
     * @return 应用专属缓存目录
     */
    public static final File getCacheDir(
            @NonNull ContextWrapper context,
            @Nullable String subDirName) {
        File cacheDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // /storage/emulated/0/android/data/[packageName]/cache
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = null;
        }
        // This null check covers both the unmounted branch and a null return from the external
        // lookup.
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }

        if (subDirName == null) {
            return cacheDir;
        }

        File subDir = new File(cacheDir, subDirName);
        // The mkdirs result is not checked, so the File is returned whether or not the directory
        // was created; an existing directory is left as is.
        subDir.mkdirs();
        return subDir;
    }

    public static final File getFileDir(
            @NonNull ContextWrapper context,
            @Nullable String type,
            @Nullable String subDirName) {
        File filesDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // /storage/emulated/0/android/data/[packageName]/files/[type]
            filesDir = context.getExternalFilesDir(type);
        } else {
            filesDir = null;
        }
        if (filesDir == null) {
            // The internal fallback ignores type, so callers get the files root rather than a
            // type-specific folder.
            filesDir = context.getFilesDir();
        }

        if (subDirName == null) {
            return filesDir;
        } else {
            File subDir = new File(filesDir, subDirName);
            subDir.mkdirs();
            return subDir;
        }
    }

    public static final File getSystemAlbumDir(
            @NonNull ContextWrapper context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // /storage/emulated/0/android/data/[packageName]/files/Pictures
            return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        // Unlike the other two lookups, this one has no internal fallback, so callers must handle
        // null when external storage is not mounted.
        return null;
    }

}
