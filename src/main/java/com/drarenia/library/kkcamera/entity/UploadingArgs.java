/*
 * Plain bean for a createPano request: two URLs, a quality value and an optional nested PicLimit,
 * each with a getter and setter pair that a name-based mapper can fill. The nested limits use
 * boxed types, so a limit missing from the input stays null and is not turned into 0.
 */
package com.drarenia.library.kkcamera.entity;

import com.drarenia.library.kkcamera.base.BaseBean;

/**
 * The createPano arguments from JS, filled by fastjson by field name. panoInfoSource is the raw
 * JSON text of "panoInfo", set apart.
 */
public class UploadingArgs extends BaseBean {

    private String uploadUrl;
    private String createPanoUrl;
    /**
     * A primitive int, so a missing quality reads as 0, not null.
     */
    private int quality;
    /**
     * Null when the input has no picLimit, so callers must check it before reading any single
     * limit.
     */
    private PicLimit picLimit;
    private String panoInfoSource;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getCreatePanoUrl() {
        return createPanoUrl;
    }

    public void setCreatePanoUrl(String createPanoUrl) {
        this.createPanoUrl = createPanoUrl;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public PicLimit getPicLimit() {
        return picLimit;
    }

    public void setPicLimit(PicLimit picLimit) {
        this.picLimit = picLimit;
    }

    public String getPanoInfoSource() {
        return panoInfoSource;
    }

    public void setPanoInfoSource(String panoInfoSource) {
        this.panoInfoSource = panoInfoSource;
    }

    /**
     * Limits on the picks, each with the message shown when it is broken. A null limit is no
     * limit.
     */
    public static class PicLimit extends BaseBean {
        /**
         * Integer and Float are boxed so that an absent limit (null) and a limit of 0 stay apart;
         * only null means no limit.
         */
        private Integer num;
        private String msg;
        private Float bili;
        private String biliMsg;
        /**
         * Each limit field is followed by the message field that goes with it, so maxWidth pairs
         * with maxWidthMsg, as num pairs with msg.
         */
        private Integer maxWidth;
        private String maxWidthMsg;

        public Integer getNum() {
            return num;
        }

        public void setNum(Integer num) {
            this.num = num;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public Float getBili() {
            return bili;
        }

        public void setBili(Float bili) {
            this.bili = bili;
        }

        public String getBiliMsg() {
            return biliMsg;
        }

        public void setBiliMsg(String biliMsg) {
            this.biliMsg = biliMsg;
        }

        public Integer getMaxWidth() {
            return maxWidth;
        }

        public void setMaxWidth(Integer maxWidth) {
            this.maxWidth = maxWidth;
        }

        public String getMaxWidthMsg() {
            return maxWidthMsg;
        }

        public void setMaxWidthMsg(String maxWidthMsg) {
            this.maxWidthMsg = maxWidthMsg;
        }
    }
}
