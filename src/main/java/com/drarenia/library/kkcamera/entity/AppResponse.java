package com.drarenia.library.kkcamera.entity;

import com.drarenia.library.kkcamera.base.BaseBean;

/**
 * The upload server's reply: {"code": 1 on success, "msg": text, "data": payload}.
 */
public class AppResponse<T> extends BaseBean {

    private int code;
    private String msg;
    private T data;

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
