/* Stand-in for libcocos2dlua, the game's engine and Lua code, which is not rebuilt here: only the
 * natives that the Java side calls. Each makes its call visible in the app's log (tag cocos2dlua). */
#include <jni.h>

static void logCall(JNIEnv *env, const char *name) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2dlua"), (*env)->NewStringUTF(env, name));
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_LittleHelper_logoutCallback(JNIEnv *env, jobject self) {
    logCall(env, "logoutCallback");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_LittleHelper_statusBarOrientationChanged(JNIEnv *env, jobject self) {
    logCall(env, "statusBarOrientationChanged");
}
