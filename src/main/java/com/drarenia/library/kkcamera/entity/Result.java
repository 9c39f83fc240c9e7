/*
 * Immutable holder of a code, a message and optional data. Only code 1 counts as success, so
 * isSuccess returns false for both the failure code and the in-progress code.
 */
package com.drarenia.library.kkcamera.entity;

import com.drarenia.library.kkcamera.base.BaseBean;

/**
 * Outcome handed from view models to screens: code 1 is success, 0 failure, 2 in progress.
 */
public class Result<T> extends BaseBean {

    private int code;
    private String msg;
    private T data;

    /**
     * With this constructor, data stays null.
     */
    public Result(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Result(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 1;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
