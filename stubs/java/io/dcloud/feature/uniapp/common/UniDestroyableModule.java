package io.dcloud.feature.uniapp.common;

import android.content.Intent;

/**
 * Stand-in for the uni-app host's module base (io.dcloud, not served; the host is not rebuilt).
 * The host sets mUniSDKInstance, forwards its page's onActivityResult, and calls destroy when
 * the page goes away.
 */
public abstract class UniDestroyableModule {

    public UniSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public abstract void destroy();
}
