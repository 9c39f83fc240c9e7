/*
 * Builds the image picker's folder list and its pages by querying MediaStore's external images,
 * newest modification first. Both public methods share query, which always keeps only files of
 * nonzero size, narrows to one bucket unless given the all-folder id, and drops GIF, WebP or BMP
 * when the Option flag for that type is off. toMedia turns each row into a LocalMedia with its
 * path, MIME type and bucket id. Each call opens and closes its own cursor, so nothing is kept
 * between calls.
 */
package com.drarenia.library.kkcamera.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.drarenia.library.kkcamera.entity.Page;
import com.luck.picture.lib.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images from MediaStore, newest first: the folders (bucket -1 holds them all)
 * and one folder's pages. Calls block; run them off the main thread.
 */
public class LocalMediaPageLoader {
    /**
     * A page holds at most 60 rows, so page 2 starts at cursor position 60.
     */
    private static final int PAGE_SIZE = 60;
    /**
     * -1 marks the all-images folder; query adds no bucket filter for it.
     */
    private static final long ALL_BUCKET_ID = -1;
    /**
     * The column order is fixed: toMedia and loadAllMedia read these columns by index 0 to 3.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    private Context context;
    private Option option;

    public LocalMediaPageLoader(Context context, Option option) {
        this.context = context;
        this.option = option;
    }

    /**
     * The "all" folder first, then one folder per bucket, each with its count and newest image.
     * Empty when there are no images.
     */
    public List<LocalMediaFolder> loadAllMedia() {
        // LinkedHashMap keeps folders in the order their first image appears, and with the
        // newest-first sort that lists folders by their newest image.
        Map<Long, LocalMediaFolder> folders = new LinkedHashMap<>();
        LocalMediaFolder all = new LocalMediaFolder();
        all.setBucketId(ALL_BUCKET_ID);
        all.setName(context.getString(R.string.picture_camera_roll));
        try (Cursor cursor = query(ALL_BUCKET_ID)) {
            while (cursor != null && cursor.moveToNext()) {
                LocalMedia media = toMedia(cursor);
                LocalMediaFolder folder = folders.get(media.getBucketId());
                // The first row seen for a bucket is its newest image, so it becomes the folder
                // cover.
                if (folder == null) {
                    folder = new LocalMediaFolder();
                    folder.setBucketId(media.getBucketId());
                    folder.setName(cursor.getString(3));
                    folder.setFirstImagePath(media.getRealPath());
                    folders.put(media.getBucketId(), folder);
                }
                folder.setImageNum(folder.getImageNum() + 1);
                // Only the first row overall, the newest image, sets the all-folder cover.
                if (all.getImageNum() == 0) {
                    all.setFirstImagePath(media.getRealPath());
                }
                all.setImageNum(all.getImageNum() + 1);
            }
        }
        List<LocalMediaFolder> list = new ArrayList<>();
        // With no images the list stays empty, so callers never get an all folder with a count of
        // 0.
        if (all.getImageNum() > 0) {
            list.add(all);
            list.addAll(folders.values());
        }
        return list;
    }

    /**
     * Page {@code page} (from 1) of the folder's images.
     */
    public Page<LocalMedia> loadPageMediaData(long bucketId, int page) {
        List<LocalMedia> list = new ArrayList<>();
        boolean more = false;
        try (Cursor cursor = query(bucketId)) {
            // moveToPosition fails when the page starts past the last row, which leaves the list
            // empty and more false.
            if (cursor != null && cursor.moveToPosition((page - 1) * PAGE_SIZE)) {
                do {
                    list.add(toMedia(cursor));
                } while (list.size() < PAGE_SIZE && cursor.moveToNext());
                // With 130 rows, page 2 reads rows 60 to 119 and 130 > 120 gives more = true; page
                // 3 reads 10 rows and 130 > 180 gives false.
                more = cursor.getCount() > page * PAGE_SIZE;
            }
        }
        Page<LocalMedia> result = new Page<>();
        result.setCurrentPage(page);
        result.setMore(more);
        result.setList(list);
        return result;
    }

    private Cursor query(long bucketId) {
        StringBuilder selection = new StringBuilder(MediaStore.Images.Media.SIZE + " > 0");
        List<String> args = new ArrayList<>();
        if (bucketId != ALL_BUCKET_ID) {
            // The bucket id is bound as an argument, not written into the selection text.
            selection.append(" AND ").append(MediaStore.Images.Media.BUCKET_ID).append(" = ?");
            args.add(String.valueOf(bucketId));
        }
        excludeMimeType(selection, args, !option.isGif, "image/gif");
        excludeMimeType(selection, args, !option.isWebp, "image/webp");
        excludeMimeType(selection, args, !option.isBmp, "image/bmp");
        return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                selection.toString(), args.toArray(new String[0]), MediaStore.Images.Media.DATE_MODIFIED + " DESC");
    }

    /**
     * Each exclusion appends its clause and its argument together, so the placeholders and args
     * stay in the same order.
     */
    private static void excludeMimeType(StringBuilder selection, List<String> args, boolean exclude, String mimeType) {
        if (exclude) {
            selection.append(" AND ").append(MediaStore.Images.Media.MIME_TYPE).append(" != ?");
            args.add(mimeType);
        }
    }

    private static LocalMedia toMedia(Cursor cursor) {
        LocalMedia media = new LocalMedia();
        media.setPath(cursor.getString(0));
        media.setRealPath(cursor.getString(0));
        media.setMimeType(cursor.getString(1));
        media.setBucketId(cursor.getLong(2));
        return media;
    }

    /**
     * What to list: chooseMode is PictureMimeType.ofImage(); GIF, WebP and BMP files are left out
     * unless their flag is on.
     */
    public static class Option {
        public int chooseMode;
        public boolean isGif;
        public boolean isWebp;
        public boolean isBmp;
    }
}
