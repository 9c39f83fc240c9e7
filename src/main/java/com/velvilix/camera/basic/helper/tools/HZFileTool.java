/*
 * Static helpers for file work on local paths. The two copy methods check the source, create the
 * destination's parent directory through getFileDirFromFilePath and createDirectory, and remove an
 * existing destination file. They then copy, either with one channel transfer or with a buffered
 * loop; moveFileD and copyFilesInDirectory both use the channel copy. Other helpers write a byte
 * array to disk, join and split paths, and delete files by name suffix or whole directory trees.
 * Failures are logged and reported as false or null rather than thrown.
 */
package com.velvilix.camera.basic.helper.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * File manipulating util.
 */
public class HZFileTool {

    /**
     * Returns true only when one FileChannel transfer moved exactly the source's size in bytes and
     * both streams closed. Paths are trimmed, and a destination with no parent part, such as
     * "out.jpg" or "/out.jpg", fails because getFileDirFromFilePath gives null for it.
     */
    public static boolean fastCopyFileD(String src, String dst) {
        boolean ret = false;
        boolean done;
        if (TextUtils.isEmpty(src)) {
            Log.w("HZFileTool", "Try to copy empty file.");
            return ret;
        }
        if (TextUtils.isEmpty(dst)) {
            Log.w("HZFileTool", "Try to copy file to invalid path.");
            return ret;
        }
        src = src.trim();
        dst = dst.trim();
        File srcFile = new File(src);
        if (!srcFile.exists() || !srcFile.isFile() || !srcFile.canRead()) {
            Log.w("HZFileTool", "Read source file failed.");
            return ret;
        }
        String dstDir = getFileDirFromFilePath(dst);
        done = createDirectory(dstDir);
        if (!done) {
            Log.w("HZFileTool", "Create destination directory failed.");
            return ret;
        }

        File dstFile = new File(dst);
        // An existing destination file is deleted first so the copy starts from an empty file. A
        // directory at that path is left alone, and opening it for output then fails into the
        // catch.
        if (dstFile.exists()) {
            if (dstFile.isFile()) {
                done = dstFile.delete();
                if (!done) {
                    Log.w("HZFileTool", "The file already exist.");
                    return ret;
                }
            }
        }

        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = new FileInputStream(srcFile);
            outStream = new FileOutputStream(dstFile);
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            long fileSize = inChannel.size();
            // transferFrom is called once and may move fewer bytes than asked; the size comparison
            // turns that into false.
            long validSize = outChannel.transferFrom(inChannel, 0, fileSize);
            ret = (validSize == fileSize);
        } catch (FileNotFoundException e) {
            Log.e("HZFileTool", "Exception occurs when copying file.");
        } catch (IOException e) {
            Log.e("HZFileTool", "Exception occurs when copying file (2).");
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                // A close failure turns the result to false even when every byte was transferred.
                Log.e("HZFileTool", "Exception occurs when copying file (3).");
                ret = false;
            }
        }
        
        return ret;
    }

    /**
     * Uses the same checks and destination handling as fastCopyFileD, but copies through a
     * 1024-byte buffer and reports true once the loop reaches end of file.
     */
    public static boolean copyFileD(String src, String dst) {
        boolean ret = false;
        boolean done;
        if (TextUtils.isEmpty(src)) {
            Log.w("HZFileTool", "Try to copy empty file.");
            return ret;
        }
        if (TextUtils.isEmpty(dst)) {
            Log.w("HZFileTool", "Try to copy file to invalid path.");
            return ret;
        }
        src = src.trim();
        dst = dst.trim();
        File srcFile = new File(src);
        if (!srcFile.exists() || !srcFile.isFile() || !srcFile.canRead()) {
            Log.w("HZFileTool", "Read source file failed.");
            return ret;
        }
        String dstDir = getFileDirFromFilePath(dst);
        done = createDirectory(dstDir);
        if (!done) {
            Log.w("HZFileTool", "Create destination directory failed.");
            return ret;
        }

        File dstFile = new File(dst);
        if (dstFile.exists()) {
            if (dstFile.isFile()) {
                done = dstFile.delete();
                if (!done) {
                    Log.w("HZFileTool", "The file already exist.");
                    return ret;
                }
            }
        }

        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = new FileInputStream(srcFile);
            outStream = new FileOutputStream(dstFile);
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int readBytes = inStream.read(buffer);
            // read returns -1 only at end of file; for a 2500-byte file the writes are 1024, 1024
            // and 452 bytes.
            while (readBytes >= 0) {
                outStream.write(buffer, 0, readBytes);
                readBytes = inStream.read(buffer);
            }
            done = true;
            ret = done;
        } catch (IOException e) {
            Log.e("HZFileTool", "Exception occurs when copying file.");
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.flush();
                    outStream.close();
                }
            } catch (IOException e) {
                Log.e("HZFileTool", "Exception occurs when copying file (2).");
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Moves by copying with fastCopyFileD and then deleting the source. The result is the copy's
     * outcome, so a failed delete still returns true and leaves the source in place.
     */
    public static boolean moveFileD(String src, String dst) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst)) {
            return false;
        }
        File srcFile = new File(src);
        if (!srcFile.exists()) {
            return false;
        }
        boolean done = fastCopyFileD(src, dst);
        if (done) {
            srcFile.delete();
        }
        return done;
    }

    /**
     * Copies only the regular files directly inside the source directory, skipping subdirectories,
     * into the destination under the same names. It stops at the first failed copy and returns
     * false, leaving earlier copies in place. An empty directory or a null listing returns true.
     */
    public static boolean copyFilesInDirectory(String srcDirPath, String dstDirPath) {
        boolean ret;
        if (TextUtils.isEmpty(srcDirPath) || TextUtils.isEmpty(dstDirPath)) {
            Log.w("HZFileTool", "Try to copy an invalid directory.");
            ret = false;
            return ret;
        }
        srcDirPath = srcDirPath.trim();
        dstDirPath = dstDirPath.trim();
        File srcDir = new File(srcDirPath);
        if (!srcDir.exists() || !srcDir.canRead() || !srcDir.isDirectory()) {
            Log.w("HZFileTool", "Read source file directory failed.");
            return false;
        }
        File[] files = srcDir.listFiles();
        if (files == null) {
            Log.w("HZFileTool", "No file in directory need to copy.");
            ret = true;
            return ret;
        }
        ret = true;
        for (File file : files) {
            if (file.isFile()) {
                String fileName = file.getName();
                String dstFilePath = appendPath(dstDirPath, fileName);
                ret = fastCopyFileD(file.getAbsolutePath(), dstFilePath);
                if (!ret) {
                    break;
                }
            }
        }

        return ret;
    }
    
    /**
     * Returns true when the path is already a directory or when mkdirs creates it along with any
     * missing parents. It returns false for a blank path or when mkdirs fails, which includes a
     * plain file already at that path.
     */
    public static boolean createDirectory(String dirPath) {
        boolean ret = false;
        boolean done;
        if (TextUtils.isEmpty(dirPath)) {
            return ret;
        }
        if (TextUtils.isEmpty(dirPath.trim())) {
            return ret;
        }
        dirPath = dirPath.trim();
        File dir = new File(dirPath);
        if (!dir.exists() || !dir.isDirectory()) {
            done = dir.mkdirs();
            ret = done;
        } else {
            ret = true;
        }

        return ret;
    }

    public static boolean saveFileWithBytesR(byte[] bytes, String filePath) {
        return false;
    }

    public static void saveFileWithBytesRInThread(byte[] bytes, String filePath) {
    }

    /**
     * Writes the whole array to filePath, replacing any existing file, and syncs the descriptor so
     * the bytes reach storage before true is returned. The parent directory is created only when
     * the file is absent, and a path with no parent part is rejected. A null array makes write
     * throw NullPointerException, which is not caught here.
     */
    public static boolean saveFileWithBytesD(byte[] bytes, String filePath) {
        boolean done;
        String dirPath = getFileDirFromFilePath(filePath);
        if (TextUtils.isEmpty(dirPath)) {
            Log.w("HZFileTool", "Try to save file into invalid directory.");
            return false;
        }
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        } else {
            done = createDirectory(dirPath);
            if (!done) {
                Log.w("HZFileTool", "Create directory for file failed.");
                return false;
            }
        }

        FileOutputStream outStream = null;
        try {
            file.createNewFile();
            outStream = new FileOutputStream(file);
            outStream.write(bytes);
            outStream.flush();
            outStream.getFD().sync();
        } catch (IOException e) {
            Log.e("HZFileTool", "Save file failed.");
            return false;
        } finally {
            // A close failure is only logged; the write has already succeeded, so true is still
            // returned.
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                Log.e("HZFileTool", "Close file out stream failed.");
            }
        }

        return true;
    }

    /**
     * Assume last section of path is file name.
     * @param filePath, path to a file.
     * @return, directory of the file.
     */
    public static String getFileDirFromFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(filePath.trim())) {
            return null;
        }

        filePath = filePath.trim();
        // Everything before the last separator is the directory: "/sdcard/a/b.jpg" gives
        // "/sdcard/a". "/b.jpg" (index 0) and "b.jpg" (index -1) both give null.
        int index = filePath.lastIndexOf(File.separator);
        if (index > 0) {
            return filePath.substring(0, index);
        }
        return null;
    }

    /**
     * Deletes each entry directly inside dirPath whose name ends with the trimmed extension. This
     * is a plain suffix test, so "jpg" also matches "imgjpg". Single delete results are ignored;
     * false comes only from a blank argument, a missing or non-directory path, or a failed
     * listing.
     */
    public static boolean deleteFileWithExt(String dirPath, String extension) {
        if (TextUtils.isEmpty(dirPath
        ) || TextUtils.isEmpty(extension)) {
            return false;
        }

        dirPath = dirPath.trim();
        extension = extension.trim();

        File dir = new File(dirPath);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return false;
            }
            for (File file : files) {
                String fileName = file.getName();
                if (TextUtils.isEmpty(fileName)) {
                    continue;
                }
                if (fileName.endsWith(extension)) {
                    file.delete();
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Trims both parts and drops a blank one. (" /data ", "a.txt") hands "/data", the separator
     * and "a.txt" to the builder in that order, ("", "a.txt") gives "a.txt", and two blank parts
     * give null.
     */
    public static String appendPath(String leftSection, String rightSection) {
        if (TextUtils.isEmpty(leftSection) || TextUtils.isEmpty(leftSection.trim())) {
            leftSection = null;
        } else {
            leftSection = leftSection.trim();
        }
        if (TextUtils.isEmpty(rightSection) || TextUtils.isEmpty(rightSection.trim())) {
            return leftSection;
        }
        rightSection = rightSection.trim();
        if (TextUtils.isEmpty(leftSection)) {
            return rightSection;
        }
        return Logger.newBuilder(leftSection).append(File.separator).append(rightSection).toString();
    }

    /**
     * Only builds the File object; nothing is created on disk here.
     */
    public static File getAppDataDirectory(Context context) {
        return new File(context.getFilesDir(), "easy_panorama");
    }
    
    /**
     * A path that is missing or not a directory counts as nothing to delete and returns true, so a
     * plain file at that path is left in place.
     */
    public static boolean deleteDirectory(String directoryPath) {
        boolean ret = false;
        boolean done;
        if (TextUtils.isEmpty(directoryPath)) {
            return ret;
        }
        if (TextUtils.isEmpty(directoryPath.trim())) {
            return ret;
        }
        directoryPath = directoryPath.trim();
        File dir = new File(directoryPath);
        if (!dir.exists() || !dir.isDirectory()) {
            return true;
        } else {
            done = deleteRecursively(dir);
            if (done) {
                ret = true;
            } else {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Deletes depth first, children before their directory, and stops at the first failure, so
     * entries deleted so far stay gone. An unreadable entry or an unlistable directory fails; null
     * or an already missing entry counts as deleted.
     */
    private static boolean deleteRecursively(File dir) {
        if (dir != null) {
            if (!dir.canRead()) {
                return false;
            }
        }
        if (dir != null) {
            if (dir.exists()) {
                if (dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files == null) {
                        return false;
                    }
                    for (File file : files) {
                        boolean done = deleteRecursively(file);
                        if (!done) {
                            return false;
                        }
                    }
                }
                return dir.delete();
            }
        }
        return true;
    }

}
