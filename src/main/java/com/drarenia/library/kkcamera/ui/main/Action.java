package com.drarenia.library.kkcamera.ui.main;

/**
 * What MainActivity opens; passed by the host as the "action" extra.
 */
public enum Action {
    SHOOTING,
    PANORAMA_MANAGEMENT,
    PANORAMA_UPLOADING
}
