/*
 * Turns one log record into a single-line JSON object string holding its time, level, tag and
 * message, and is used as the file printer's flattener. The three-argument form stamps the record
 * with the current clock time and hands off to the four-argument form.
 */
package com.fenmenex.library.appkit.log;

import com.elvishew.xlog.flattener.Flattener;
import com.elvishew.xlog.flattener.Flattener2;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkLogFlattener implements Flattener, Flattener2 {

    public static final String KEY_TIME = "time";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_TAG = "tag";
    public static final String KEY_MESSAGE = "message";

    @Override
    public CharSequence flatten(int level, String tag, String message) {
        return flatten(System.currentTimeMillis(), level, tag, message);
    }

    @Override
    public CharSequence flatten(long timeMillis, int level, String tag, String message) {
        JSONObject json = new JSONObject();
        // If a put throws, the stack trace is printed and the keys already set are still
        // serialized and returned.
        try {
            json.put(KEY_TIME, timeMillis);
            json.put(KEY_LEVEL, level);
            json.put(KEY_TAG, tag);
            json.put(KEY_MESSAGE, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
