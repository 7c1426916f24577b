/*
 * Stand-in for the app's native FFmpeg library for Android ("transcode", loaded by
 * cn.calvitec.cover.transcode.Transcode): a thin JNI bridge that hands each native on to a static
 * method of libtranscode.TranscodeRunner, which runs Debian's ffmpeg and ffprobe.
 */
#include <stdarg.h>
#include <jni.h>

#define RUN_SIGNATURE "(Lcn/calvitec/cover/transcode/Transcode;[Ljava/lang/String;I)I"

/*
 * FindClass inside a native call looks through the loader of the class that declares the
 * native, so under Robolectric it finds the runner in the same sandbox as Transcode.
 */
static jint forward(JNIEnv *env, const char *name, const char *signature, ...)
{
    jclass runner = (*env)->FindClass(env, "libtranscode/TranscodeRunner");
    jmethodID method = (*env)->GetStaticMethodID(env, runner, name, signature);
    va_list args;
    va_start(args, signature);
    jint result = (*env)->CallStaticIntMethodV(env, runner, method, args);
    va_end(args);
    return result;
}

JNIEXPORT jint JNICALL Java_cn_calvitec_cover_transcode_Transcode_exitTranscode(JNIEnv *env, jobject thiz)
{
    return forward(env, "exitTranscode", "()I");
}

JNIEXPORT jint JNICALL Java_cn_calvitec_cover_transcode_Transcode_joinThread(JNIEnv *env, jobject thiz)
{
    return forward(env, "joinThread", "()I");
}

JNIEXPORT jint JNICALL Java_cn_calvitec_cover_transcode_Transcode_doTranscode(JNIEnv *env, jobject thiz,
        jobjectArray cmd, jint argCount)
{
    return forward(env, "doTranscode", RUN_SIGNATURE, thiz, cmd, argCount);
}

JNIEXPORT jint JNICALL Java_cn_calvitec_cover_transcode_Transcode_doProbe(JNIEnv *env, jobject thiz,
        jobjectArray cmd, jint argCount)
{
    return forward(env, "doProbe", RUN_SIGNATURE, thiz, cmd, argCount);
}

JNIEXPORT jint JNICALL Java_cn_calvitec_cover_transcode_Transcode_doTranscodeAttach(JNIEnv *env, jobject thiz,
        jobjectArray cmd, jint argCount)
{
    return forward(env, "doTranscodeAttach", RUN_SIGNATURE, thiz, cmd, argCount);
}

JNIEXPORT jint JNICALL Java_cn_calvitec_cover_transcode_Transcode_doProbeAttach(JNIEnv *env, jobject thiz,
        jobjectArray cmd, jint argCount)
{
    return forward(env, "doProbeAttach", RUN_SIGNATURE, thiz, cmd, argCount);
}
