package com.drarenia.library.kkcamera.entity;

import com.google.gson.annotations.SerializedName;
import com.drarenia.library.kkcamera.base.BaseBean;

/**
 * The camera's fileFormat option: "jpeg" with its width and height.
 */
public class ThetaFileFormat extends BaseBean {

    private String type;
    private int width;
    private int height;

    @SerializedName("_codec")
    private String codec;
}
