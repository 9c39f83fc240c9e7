/*
 * Stand-in for libHZ_StitchVR_CORE.so, the HZ camera maker's stitching core, which can't be had.
 * It gives the natives of com.velvilix.cpdemo.CommonJNIInterface that camera init and panorama
 * stitching reach, each doing the plain thing instead of image processing:
 * - JieYaChart8K2K "unpacks" the calibration table: it copies the downloaded table (the first file
 *   by name in the source folder) into both table files; JieYaChart2k3k copies the first table
 *   into the second. Progress goes up to 100 through CommonJNIInterface.onUnpackProgress, and
 *   JieYaChartProgress returns the last value.
 * - InitStitch checks that the folder holds a JPEG and that the table exists; StitchAPic writes the
 *   panorama as a copy of the first source JPEG by name (progress 0, 50, 100 through the same
 *   callback); ReleaseStitch forgets the folder.
 * - MosaicSDKVersion returns 0.
 * Calls return 0 on success and -1 on failure.
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>

static int progress = 0;
static char stitchDir[4096];

static void report(JNIEnv *env, jclass cls, int value) {
    progress = value;
    (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "onUnpackProgress", "(I)V"), value);
}

static int copyFile(const char *src, const char *dst) {
    char buf[65536];
    size_t n;
    int ok = 1;
    FILE *in = fopen(src, "rb"), *out;
    if (!in) return -1;
    out = fopen(dst, "wb");
    if (!out) { fclose(in); return -1; }
    while ((n = fread(buf, 1, sizeof buf, in)) > 0)
        if (fwrite(buf, 1, n, out) != n) { ok = 0; break; }
    if (fclose(out) != 0) ok = 0;
    fclose(in);
    return ok ? 0 : -1;
}

/* Path of the first regular file in dir by name, other than the name skip, ending in ".jpg" when
   jpegOnly; 0 when found. */
static int firstFile(const char *dir, int jpegOnly, const char *skip, char *path, size_t size) {
    struct dirent **names;
    struct stat st;
    int i, found = -1, n = scandir(dir, &names, NULL, alphasort);
    if (n < 0) return -1;
    for (i = 0; i < n; i++) {
        const char *name = names[i]->d_name;
        size_t len = strlen(name);
        if (found != 0 && name[0] != '.' && !(skip && strcmp(name, skip) == 0)
                && !(jpegOnly && (len < 4 || strcasecmp(name + len - 4, ".jpg") != 0))) {
            snprintf(path, size, "%s/%s", dir, name);
            if (stat(path, &st) == 0 && S_ISREG(st.st_mode)) found = 0;
        }
        free(names[i]);
    }
    free(names);
    return found;
}

static const char *chars(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void release(JNIEnv *env, jstring s, const char *c) {
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT jint JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_MosaicSDKVersion(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT jint JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_JieYaChart8K2K(JNIEnv *env, jclass cls,
        jstring source, jstring file1, jstring file2, jint type, jint x, jint y) {
    char table[4096];
    const char *src = chars(env, source), *f1 = chars(env, file1), *f2 = chars(env, file2);
    int result = -1;
    report(env, cls, 0);
    if (src && f1 && f2 && firstFile(src, 0, NULL, table, sizeof table) == 0) {
        report(env, cls, 30);
        if (copyFile(table, f1) == 0) {
            report(env, cls, 60);
            if (copyFile(table, f2) == 0) {
                report(env, cls, 100);
                result = 0;
            }
        }
    }
    release(env, source, src);
    release(env, file1, f1);
    release(env, file2, f2);
    return result;
}

JNIEXPORT jint JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_JieYaChartProgress(JNIEnv *env, jclass cls) { return progress; }

JNIEXPORT jint JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_JieYaChart2k3k(JNIEnv *env, jclass cls,
        jstring path, jstring path1, jint photoType) {
    const char *in = chars(env, path), *out = chars(env, path1);
    int result = in && out ? copyFile(in, out) : -1;
    release(env, path, in);
    release(env, path1, out);
    return result;
}

JNIEXPORT jint JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_InitStitch(JNIEnv *env, jclass cls,
        jstring path, jstring pathAux) {
    char photo[4096];
    struct stat st;
    const char *dir = chars(env, path), *aux = chars(env, pathAux);
    int result = -1;
    stitchDir[0] = 0;
    if (dir && aux && stat(aux, &st) == 0 && S_ISREG(st.st_mode)
            && firstFile(dir, 1, NULL, photo, sizeof photo) == 0) {
        snprintf(stitchDir, sizeof stitchDir, "%s", dir);
        result = 0;
    }
    release(env, path, dir);
    release(env, pathAux, aux);
    return result;
}

JNIEXPORT jint JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_StitchAPic(JNIEnv *env, jclass cls,
        jstring path, jint type, jint mode, jint fusion) {
    char photo[4096];
    const char *out = chars(env, path), *name;
    int result = -1;
    report(env, cls, 0);
    if (out && stitchDir[0]) {
        name = strrchr(out, '/');
        if (firstFile(stitchDir, 1, name ? name + 1 : out, photo, sizeof photo) == 0) {
            report(env, cls, 50);
            result = copyFile(photo, out);
            if (result == 0) report(env, cls, 100);
        }
    }
    release(env, path, out);
    return result;
}

JNIEXPORT void JNICALL Java_com_velvilix_cpdemo_CommonJNIInterface_ReleaseStitch(JNIEnv *env, jclass cls) {
    stitchDir[0] = 0;
}
