/*
 * Helpers for a network layer that throw an IOException for missing values and turn a failure into
 * a short Chinese message chosen by its exception type.
 */
package com.fenmenex.library.appkit.rxjava;

import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.HttpException;

public class RxUtils {

    /**
     * Throws when object is null, using msg followed by a fixed suffix as the message; e.g.
     * checkNonNullData(null) gives a message that starts with "data".
     */
    public static void checkNonNull(Object object, String msg) throws IOException {
        if (object == null) {
            throw new IOException(msg + "数据不能为空");
        }
    }

    public static void checkNonNullData(Object object) throws IOException {
        checkNonNull(object, "data");
    }

    /**
     * Branch order matters. ConnectException, UnknownHostException, MalformedJsonException and
     * SocketTimeoutException are all IOExceptions, so each must be tested before the generic
     * IOException branch. A null throwable fails every instanceof test and gets the unknown-error
     * text.
     */
    public static String throwable2String(Throwable throwable) {
        if (throwable instanceof ConnectException
                || throwable instanceof HttpException
                || throwable instanceof UnknownHostException) {
            return "网络连接错误, 请稍后再试";
        } else if (throwable instanceof JsonParseException
                || throwable instanceof JSONException
                || throwable instanceof ParseException
                || throwable instanceof JsonSyntaxException
                || throwable instanceof MalformedJsonException) {
            return "数据格式错误, 请稍后再试";
        } else if (throwable instanceof SocketTimeoutException) {
            return "网络超时, 请稍后再试";
        } else if (throwable instanceof IOException) {
            // Other IOExceptions, such as those from checkNonNull, show their own message, which
            // may be null.
            return throwable.getMessage();
        } else {
            return "未知错误, 请稍后再试";
        }
    }
}
