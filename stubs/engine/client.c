/*
 * Stand-in for the NeoX engine library, libclient.so, which this project does not hold. It implements
 * the native methods that the Java side declares; each logs what it received through android.util.Log
 * under the tag "neox_engine", so a run shows what reached the engine.
 */
#include <jni.h>
#include <stdio.h>

static void engine_log(JNIEnv *env, const char *msg)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "neox_engine");
    jstring text = (*env)->NewStringUTF(env, msg);
    (*env)->CallStaticIntMethod(env, log, info, tag, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into buf; null gives "null". */
static const char *utf(JNIEnv *env, jstring s, char *buf, size_t size)
{
    const char *chars;
    if (s == NULL)
        return "null";
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

#define BOOL(b) ((b) ? "true" : "false")

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
    engine_log(env, "libclient.so loaded (engine stand-in)");
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_netease_neox_NeoXClient_NativeOnResume(JNIEnv *env, jclass cls)
{
    engine_log(env, "NativeOnResume()");
}

JNIEXPORT void JNICALL Java_com_netease_neox_NativeInterface_NativeOnRecordFinishCallBack(
        JNIEnv *env, jclass cls, jboolean success, jstring path, jfloat duration, jint code)
{
    char msg[1200], a[1024];
    snprintf(msg, sizeof msg, "NativeOnRecordFinishCallBack(%s, %s, %.2f, %d)",
             BOOL(success), utf(env, path, a, sizeof a), duration, code);
    engine_log(env, msg);
}

JNIEXPORT void JNICALL Java_com_netease_neox_NativeInterface_NativeOnUploadFinishCallback(
        JNIEnv *env, jclass cls, jboolean success, jstring path, jstring key, jint code)
{
    char msg[2200], a[1024], b[1024];
    snprintf(msg, sizeof msg, "NativeOnUploadFinishCallback(%s, %s, %s, %d)",
             BOOL(success), utf(env, path, a, sizeof a), utf(env, key, b, sizeof b), code);
    engine_log(env, msg);
}

JNIEXPORT void JNICALL Java_com_netease_neox_NativeInterface_NativeOnTranslateFinishCallback(
        JNIEnv *env, jclass cls, jstring key, jstring text, jint code)
{
    char msg[2200], a[1024], b[1024];
    snprintf(msg, sizeof msg, "NativeOnTranslateFinishCallback(%s, %s, %d)",
             utf(env, key, a, sizeof a), utf(env, text, b, sizeof b), code);
    engine_log(env, msg);
}

JNIEXPORT void JNICALL Java_com_netease_neox_NativeInterface_NativeOnDownloadFinishCallback(
        JNIEnv *env, jclass cls, jboolean success, jstring key, jstring path, jint code)
{
    char msg[2200], a[1024], b[1024];
    snprintf(msg, sizeof msg, "NativeOnDownloadFinishCallback(%s, %s, %s, %d)",
             BOOL(success), utf(env, key, a, sizeof a), utf(env, path, b, sizeof b), code);
    engine_log(env, msg);
}

JNIEXPORT void JNICALL Java_com_netease_neox_NativeInterface_NativeOnPlaybackFinishCallback(
        JNIEnv *env, jclass cls, jint code)
{
    char msg[64];
    snprintf(msg, sizeof msg, "NativeOnPlaybackFinishCallback(%d)", code);
    engine_log(env, msg);
}

/*
 * The engine's crash files: the paths in the system property neox.crash_files, comma-separated, so a
 * run chooses them; none gives an empty array.
 */
JNIEXPORT jobjectArray JNICALL Java_com_netease_neox_PluginCrashHunter_NativeOnCrash(JNIEnv *env, jclass cls)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "neox.crash_files"));
    jclass string = (*env)->FindClass(env, "java/lang/String");

    engine_log(env, "NativeOnCrash()");
    if (value == NULL || (*env)->GetStringLength(env, value) == 0)
        return (*env)->NewObjectArray(env, 0, string, NULL);
    return (jobjectArray) (*env)->CallObjectMethod(env, value,
            (*env)->GetMethodID(env, string, "split", "(Ljava/lang/String;)[Ljava/lang/String;"),
            (*env)->NewStringUTF(env, ","));
}
