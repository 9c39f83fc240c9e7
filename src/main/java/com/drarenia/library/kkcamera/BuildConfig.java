package com.drarenia.library.kkcamera;

/**
 * Build settings of this module.
 */
public final class BuildConfig {
    /**
     * Logs go to the cache "logs" folder.
     */
    public static final boolean LOG_ENABLE = true;
}
