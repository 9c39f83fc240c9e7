/*
 * Declares an empty interface with no methods, so implementing it only adds a type.
 */
package com.bralelor.camera.library.jni;

public interface JniMarker {
}
