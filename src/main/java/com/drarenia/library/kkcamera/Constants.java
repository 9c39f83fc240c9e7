/*
 * Holds string keys and values shared across the camera screens, plus an annotation that limits
 * photo viewer mode strings to VR and ZOOM.
 */
package com.drarenia.library.kkcamera;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Constants {
    public static final String VR = "VR";
    public static final String ZOOM = "ZOOM";
    public static final int SCENE_CUSTOM_ID = 999;

    public static final String SCENE_PICK_RESULT = "SCENE_PICK_RESULT";

    public static final String DEVICE_PICK_SUCCESSFUL = "DEVICE_PICK_SUCCESSFUL";
    public static final String WIFI_CONNECT_SUCCESSFUL = "WIFI_CONNECT_SUCCESSFUL";
    public static final String DEVICE_CONNECT_SUCCESSFUL = "DEVICE_CONNECT_SUCCESSFUL";
    public static final String SHOOT_SUCCESSFUL = "SHOOT_SUCCESSFUL";

    /**
     * SOURCE retention means only build-time checks see this annotation; it is absent at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({VR, ZOOM})
    public @interface PhotoViewerMode {
    }

}
