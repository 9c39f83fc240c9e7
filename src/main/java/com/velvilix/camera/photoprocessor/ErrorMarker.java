package com.velvilix.camera.photoprocessor;

/**
 * Marker with no members. HZPhotoCorrector.Error implements it to tag itself as an error type.
 */
interface ErrorMarker {
}
/// 标记接口.
/// 用于标记错误类.
