package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Stand-in for the ToastUtils library (com.hjq.toast, not served): Android toasts, shown on the
 * main thread from any thread. Empty or null text shows nothing.
 */
public final class ToastUtils {

    private static Application application;
    private static Handler handler;

    public static void init(Application application) {
        ToastUtils.application = application;
        handler = new Handler(Looper.getMainLooper());
    }

    public static void show(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(() -> Toast.makeText(application, text, Toast.LENGTH_SHORT).show());
        }
    }
}
