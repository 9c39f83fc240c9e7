/*
 * Stand-in for libHZCamera.so, the HZ camera maker's native camera library, which can't be had.
 * The version calls of com.velvilix.cpdemo.CommonJNIInterface (InputsdkVersion, InputappVersion)
 * return 0. The live preview calls of com.bralelor.camera.library.previewer.HZGLFrameRenderer do
 * nothing: no RTSP stream is read and no frame is drawn.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_InputsdkVersion(JNIEnv *env, jclass cls, jstring version) { return 0; }
JNIEXPORT jint JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_InputappVersion(JNIEnv *env, jclass cls, jstring version) { return 0; }

JNIEXPORT void JNICALL Java_com_bralelor_camera_library_previewer_HZGLFrameRenderer_nativeStartReadStream(JNIEnv *env, jobject obj, jstring url) { }
JNIEXPORT void JNICALL Java_com_bralelor_camera_library_previewer_HZGLFrameRenderer_nativeStopReadStream(JNIEnv *env, jobject obj) { }
JNIEXPORT void JNICALL Java_com_bralelor_camera_library_previewer_HZGLFrameRenderer_nativeGLESInit(JNIEnv *env, jobject obj, jfloat version) { }
JNIEXPORT void JNICALL Java_com_bralelor_camera_library_previewer_HZGLFrameRenderer_nativeGLESResize(JNIEnv *env, jobject obj, jint width, jint height) { }
JNIEXPORT void JNICALL Java_com_bralelor_camera_library_previewer_HZGLFrameRenderer_nativeGLESRender(JNIEnv *env, jobject obj) { }
JNIEXPORT void JNICALL Java_com_bralelor_camera_library_previewer_HZGLFrameRenderer_nativeRelease(JNIEnv *env, jobject obj) { }
