package com.fenmenex.library.appkit.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One log record, read back from a line that SdkLogFlattener wrote.
 */
public class SdkSection {
    private final long time;
    private final int level;
    private final String tag;
    private final String message;

    private SdkSection(long time, int level, String tag, String message) {
        this.time = time;
        this.level = level;
        this.tag = tag;
        this.message = message;
    }

    /**
     * Null for a line that is not a JSON object. A missing tag or message stays null.
     */
    public static SdkSection parse(String line) {
        try {
            JSONObject json = new JSONObject(line);
            return new SdkSection(json.optLong(SdkLogFlattener.KEY_TIME),
                    json.optInt(SdkLogFlattener.KEY_LEVEL),
                    json.optString(SdkLogFlattener.KEY_TAG, null),
                    json.optString(SdkLogFlattener.KEY_MESSAGE, null));
        } catch (JSONException e) {
            return null;
        }
    }

    public long getTime() {
        return time;
    }

    public int getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }
}
