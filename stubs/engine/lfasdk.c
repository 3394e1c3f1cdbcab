/*
 * Stand-in for the weapon engine (liblfasdk.so). It does not render or play anything: each JNI
 * function that the Java side declares prints its name and arguments to stderr and returns.
 */
#include <jni.h>
#include <stdio.h>

static void print_string(JNIEnv *env, const char *name, jstring value)
{
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    fprintf(stderr, " %s=%s", name, chars ? chars : "(null)");
    if (chars)
        (*env)->ReleaseStringUTFChars(env, value, chars);
}

#define CALLED(name) fprintf(stderr, "lfasdk: %s", name)
#define DONE() (fputc('\n', stderr), fflush(stderr))
#define NO_ARGUMENTS(cls, name) \
    JNIEXPORT void JNICALL Java_com_melnevia_gunapp_activity_##cls##_##name(JNIEnv *env, jclass c) \
    { \
        CALLED(#name); \
        DONE(); \
    }

JNIEXPORT void JNICALL Java_com_melnevia_gunapp_activity_LfaJniActivity_nativeCreate(
    JNIEnv *env, jclass cls, jstring sourceDir, jstring dataDir, jstring packageName,
    jint width, jint height, jstring weaponXmlName)
{
    CALLED("nativeCreate");
    print_string(env, "sourceDir", sourceDir);
    print_string(env, "dataDir", dataDir);
    print_string(env, "packageName", packageName);
    fprintf(stderr, " width=%d height=%d", (int)width, (int)height);
    print_string(env, "weaponXmlName", weaponXmlName);
    DONE();
}

NO_ARGUMENTS(LfaJniActivity, nativePause)
NO_ARGUMENTS(LfaJniActivity, nativeResume)
NO_ARGUMENTS(LfaJniActivity, nativeDestroy)

JNIEXPORT void JNICALL Java_com_melnevia_gunapp_activity_LfaJniActivity_nativeSetMirrorMode(
    JNIEnv *env, jclass cls, jint drawWeaponAndHands)
{
    CALLED("nativeSetMirrorMode");
    fprintf(stderr, " drawWeaponAndHands=%d", (int)drawWeaponAndHands);
    DONE();
}

static void print_touch(const char *name, jlong t, jint id, jint action, jint x, jint y)
{
    CALLED(name);
    fprintf(stderr, " t=%lld id=%d action=%d x=%d y=%d", (long long)t, (int)id, (int)action, (int)x, (int)y);
    DONE();
}

JNIEXPORT void JNICALL Java_com_melnevia_gunapp_activity_LfaGLSurfaceView_nativeTouchEvent(
    JNIEnv *env, jclass cls, jlong t, jint id, jint action, jint x, jint y)
{
    print_touch("nativeTouchEvent", t, id, action, x, y);
}

JNIEXPORT void JNICALL Java_com_melnevia_gunapp_activity_LfaGLSurfaceView_nativeTouchEventOld(
    JNIEnv *env, jclass cls, jlong t, jint id, jint action, jint x, jint y)
{
    print_touch("nativeTouchEventOld", t, id, action, x, y);
}

NO_ARGUMENTS(LfaGLSurfaceView, nativeDone)
NO_ARGUMENTS(GunAppActivity, testJni)

JNIEXPORT void JNICALL Java_com_melnevia_gunapp_activity_LfaRenderer_nativeResize(
    JNIEnv *env, jclass cls, jint width, jint height)
{
    CALLED("nativeResize");
    fprintf(stderr, " width=%d height=%d", (int)width, (int)height);
    DONE();
}

NO_ARGUMENTS(LfaRenderer, nativeRender)
