package io.dcloud.feature.uniapp;

import android.app.Application;

/**
 * Stand-in for the uni-app host's start-up hook (io.dcloud, not served; the host is not rebuilt).
 * The host calls onCreate for the main process and onSubProcessCreate for other processes.
 */
public interface UniAppHookProxy {

    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
