/*
 * Contract for response types that report success through one flag.
 */
package com.drarenia.library.kkcamera.base;

public interface IResponse {
    boolean isSuccess();
}
