/*
 * Passes the Application to Utils.init, and BatteryUtils later reads it back through Utils.getApp.
 */
package com.fenmenex.library.appkit.utilcode;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

public class SdkToolUtils {

    public static void init(Application application) {
        Utils.init(application);
    }
}
