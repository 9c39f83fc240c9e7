/*
 * Library-local subclass of the SDK observer that adds no behaviour of its own.
 */
package com.drarenia.library.kkcamera.base;

import com.fenmenex.library.appkit.rxjava.SdkObserver;

public class BaseObserver<T> extends SdkObserver<T> {
}
