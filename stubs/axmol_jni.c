/* Stand-in for the Axmol engine's native side: the four callbacks that JNIHelper declares.
 * Each prints what it received and records it as the system property engine.<name>,
 * and appends it to engine.calls. */
#include <jni.h>
#include <stdio.h>

static void record(JNIEnv *env, const char *name, const char *value)
{
    char key[64];
    snprintf(key, sizeof key, "engine.%s", name);
    printf("engine: %s(%s)\n", name, value);
    fflush(stdout);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID set = (*env)->GetStaticMethodID(env, system, "setProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    (*env)->CallStaticObjectMethod(env, system, set, (*env)->NewStringUTF(env, key),
            (*env)->NewStringUTF(env, value));
    /* engine.calls keeps every call in order, one "name(value)" line each. */
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring callsKey = (*env)->NewStringUTF(env, "engine.calls");
    jstring calls = (*env)->CallStaticObjectMethod(env, system, get, callsKey, (*env)->NewStringUTF(env, ""));
    const char *old = (*env)->GetStringUTFChars(env, calls, NULL);
    static char buf[65536];
    snprintf(buf, sizeof buf, "%s%s(%s)\n", old, name, value);
    (*env)->ReleaseStringUTFChars(env, calls, old);
    (*env)->CallStaticObjectMethod(env, system, set, callsKey, (*env)->NewStringUTF(env, buf));
}

static void recordString(JNIEnv *env, const char *name, jstring str, const char *suffix)
{
    const char *s = str ? (*env)->GetStringUTFChars(env, str, NULL) : NULL;
    char buf[4096];
    snprintf(buf, sizeof buf, "%s%s", s ? s : "null", suffix);
    if (s) (*env)->ReleaseStringUTFChars(env, str, s);
    record(env, name, buf);
}

JNIEXPORT void JNICALL
Java_games_spearmint_connectanimal_JNIHelper_handleRemoteConfig(JNIEnv *env, jclass clazz, jstring str)
{
    recordString(env, "handleRemoteConfig", str, "");
}

JNIEXPORT void JNICALL
Java_games_spearmint_connectanimal_JNIHelper_handleSetTester(JNIEnv *env, jclass clazz)
{
    record(env, "handleSetTester", "");
}

JNIEXPORT void JNICALL
Java_games_spearmint_connectanimal_JNIHelper_handlePurchase(JNIEnv *env, jclass clazz, jstring sku, jboolean isPurchased)
{
    recordString(env, "handlePurchase", sku, isPurchased ? " true" : " false");
}

JNIEXPORT void JNICALL
Java_games_spearmint_connectanimal_JNIHelper_handleWatchVideoCompleted(JNIEnv *env, jclass clazz)
{
    record(env, "handleWatchVideoCompleted", "");
}
