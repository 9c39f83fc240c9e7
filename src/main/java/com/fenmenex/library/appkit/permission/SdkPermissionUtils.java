/*
 * Passes permission results from SdkPermissionActivity back to callers through a static map from
 * generated tags to listeners. A request registers its listener under a new tag and starts the
 * activity with that tag. grant or deny later looks the tag up, calls the listener once and
 * removes it, so repeated reports for one tag do nothing.
 */
package com.fenmenex.library.appkit.permission;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkPermissionUtils {

    public interface OnPermissionListener {
        void onGranted();

        void onDenied(List<String> permissions);
    }

    private static Map<String, OnPermissionListener> listenerMap;

    /**
     * Counts the requests with a listener, so each gets its own tag even within one millisecond.
     */
    private static int tagCount;

    public static void requestRuntime(Context context, String[] permissions, OnPermissionListener listener) {
        context.startActivity(SdkPermissionActivity.buildRuntimeIntent(context, permissions, createTag(listener)));
    }

    public static void requestOverlay(Context context, OnPermissionListener listener) {
        context.startActivity(SdkPermissionActivity.buildOverlayIntent(context, createTag(listener)));
    }

    /**
     * A null listener gets no tag and no map entry, so the activity reports nothing. For example,
     * at time 5000 ms with a previous count of 1, the tag is 5000-2.
     */
    private static String createTag(OnPermissionListener listener) {
        String tag = null;
        if (listener != null) {
            // The tag is the current time in milliseconds and the request count as text.
            tag = System.currentTimeMillis() + "-" + (++tagCount);
            if (listenerMap == null) {
                listenerMap = new HashMap<>();
            }
            listenerMap.put(tag, listener);
        }
        return tag;
    }

    public static void grant(String tag) {
        if (listenerMap != null) {
            OnPermissionListener listener = listenerMap.get(tag);
            if (listener != null) {
                listener.onGranted();
                listenerMap.remove(tag);
            }
        }
    }

    public static void deny(String tag, List<String> permissions) {
        if (listenerMap != null) {
            OnPermissionListener listener = listenerMap.get(tag);
            if (listener != null) {
                listener.onDenied(permissions);
                listenerMap.remove(tag);
            }
        }
    }
}
