package com.drarenia.library.kkcamera.entity;

import com.drarenia.library.kkcamera.base.BaseBean;

/**
 * The upload server's data for one stored photo: its key and its URL.
 */
public class UploadPhotoResult extends BaseBean {

    private String pk;
    private String imgUrl;

    public String getPk() {
        return pk;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
