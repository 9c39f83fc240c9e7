/*
 * Passes the Application to the ToastUtils library's init method.
 */
package com.fenmenex.library.appkit.toast;

import android.app.Application;

import com.hjq.toast.ToastUtils;

public class SdkToastUtils {

    public static void init(Application application) {
        ToastUtils.init(application);
    }
}
