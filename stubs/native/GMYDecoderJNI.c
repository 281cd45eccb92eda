/* Stand-in for the grid-code decoder's native library libGMYDecoderJNI.so, which no registry serves:
 * the native methods of com.garrovo.decoder.GMYDecoder. It decodes nothing: init_jni keeps the Handler,
 * each decode posts DECODE_FAIL to it and returns -1, release_jni drops it. */
#include <jni.h>
#include <pthread.h>

static jobject handler;
static pthread_mutex_t mutex = PTHREAD_MUTEX_INITIALIZER;

static void drop(JNIEnv *env) {
    if (handler != NULL) (*env)->DeleteGlobalRef(env, handler);
    handler = NULL;
}

JNIEXPORT jint JNICALL Java_com_garrovo_decoder_GMYDecoder_init_1jni(JNIEnv *env, jclass c, jobject context, jobject h, jstring ext) {
    pthread_mutex_lock(&mutex);
    drop(env);
    handler = h == NULL ? NULL : (*env)->NewGlobalRef(env, h);
    pthread_mutex_unlock(&mutex);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_garrovo_decoder_GMYDecoder_release_1jni(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&mutex);
    drop(env);
    pthread_mutex_unlock(&mutex);
    return 0;
}

static jint fail(JNIEnv *env, jclass c) {
    jint what = (*env)->GetStaticIntField(env, c, (*env)->GetStaticFieldID(env, c, "DECODE_FAIL", "I"));
    pthread_mutex_lock(&mutex);
    if (handler != NULL) {
        jclass hc = (*env)->GetObjectClass(env, handler);
        (*env)->CallBooleanMethod(env, handler, (*env)->GetMethodID(env, hc, "sendEmptyMessage", "(I)Z"), what);
        (*env)->DeleteLocalRef(env, hc);
    }
    pthread_mutex_unlock(&mutex);
    return -1;
}

JNIEXPORT jint JNICALL Java_com_garrovo_decoder_GMYDecoder_grayImageDecode_1jni(JNIEnv *env, jclass c, jbyteArray img, jint w, jint h,
        jint left, jint top, jint right, jint bottom, jstring ext) {
    return fail(env, c);
}

JNIEXPORT jint JNICALL Java_com_garrovo_decoder_GMYDecoder_yuv420spImageDecode_1jni(JNIEnv *env, jclass c, jbyteArray img, jint w, jint h,
        jint left, jint top, jint right, jint bottom, jstring ext) {
    return fail(env, c);
}
