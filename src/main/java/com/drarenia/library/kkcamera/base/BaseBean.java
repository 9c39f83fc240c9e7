/*
 * Empty Serializable base that makes every subclass, such as BaseEntity, serializable.
 */
package com.drarenia.library.kkcamera.base;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
