/*
 * Library-local subclass of the SDK single observer that adds no behaviour.
 */
package com.drarenia.library.kkcamera.base;

import com.fenmenex.library.appkit.rxjava.SdkSingleObserver;

public class BaseSingleObserver<T> extends SdkSingleObserver<T> {

}
