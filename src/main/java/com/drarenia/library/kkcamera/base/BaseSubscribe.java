/*
 * Library-local subclass of the SDK subscriber that adds no behaviour.
 */
package com.drarenia.library.kkcamera.base;

import com.fenmenex.library.appkit.rxjava.SdkSubscriber;

public class BaseSubscribe<T> extends SdkSubscriber<T> {
}
