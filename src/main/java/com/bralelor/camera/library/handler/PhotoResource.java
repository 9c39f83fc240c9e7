/*
 * Describes how a capture mode names its photos: the photo count and directory, plus index-to-name
 * conversions in the base class.
 */
package com.bralelor.camera.library.handler;

/**
 * 拍照功能的相关资源（路径、文件名等）
 * <p/>
 */
public interface PhotoResource {
    int getPhotoCount();
    String getDirectory();

    abstract class PhotoResourceBase implements PhotoResource {
        public abstract int parseIndex(String filePath);
        public abstract String toFileName(int index);
        public abstract String toPhotoName(int index);
    }
}
