/*
 * Stand-in for the native library behind quatetor.NativeCore, NativeMemory and NativeConfig (the
 * maker's library can't be had). It exports the declared natives with plain answers: a handle is a
 * slot that keeps the name it was opened with, read back by the name, text and byte calls, and freed
 * by close. Lookups find nothing. Built by the Maven build with gcc (target/native/libquatetor.so).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define SLOTS 256
static char *names[SLOTS];

static jlong open_slot(JNIEnv *env, jstring name) {
    if (name == NULL) return 0;
    for (int i = 1; i < SLOTS; i++) {
        if (names[i] == NULL) {
            const char *text = (*env)->GetStringUTFChars(env, name, NULL);
            names[i] = strdup(text);
            (*env)->ReleaseStringUTFChars(env, name, text);
            return i;
        }
    }
    return 0;
}

static const char *slot(jlong h) { return h > 0 && h < SLOTS ? names[h] : NULL; }
static void close_slot(jlong h) { if (slot(h)) { free(names[h]); names[h] = NULL; } }
static jstring name_of(JNIEnv *env, jlong h) { return slot(h) ? (*env)->NewStringUTF(env, slot(h)) : NULL; }
static jint size_of(jlong h) { return slot(h) ? (jint) strlen(slot(h)) : -1; }

#define FN(type, cls, name) JNIEXPORT type JNICALL Java_quatetor_##cls##_##name

/* NativeCore */
FN(jlong, NativeCore, elbf)(JNIEnv *e, jclass c, jstring n) { return open_slot(e, n); }
FN(jobject, NativeCore, zmuiiwgd)(JNIEnv *e, jclass c, jlong h, jobject o, jstring f) { return NULL; }
FN(jboolean, NativeCore, xdptt)(JNIEnv *e, jclass c, jlong h, jobject o) { return JNI_FALSE; }
FN(jint, NativeCore, joal)(JNIEnv *e, jclass c, jlong h, jobject o, jstring n) { return -1; }
FN(void, NativeCore, orba)(JNIEnv *e, jclass c, jlong h) { close_slot(h); }
FN(jstring, NativeCore, jheof)(JNIEnv *e, jclass c, jlong h) { return name_of(e, h); }
FN(jstring, NativeCore, rkxbc)(JNIEnv *e, jclass c, jlong h) { return name_of(e, h); }
FN(jint, NativeCore, qyi)(JNIEnv *e, jclass c, jlong h) { return 0; }

/* NativeMemory */
FN(jlong, NativeMemory, odazvwjw)(JNIEnv *e, jclass c, jstring n) { return open_slot(e, n); }
FN(jbyteArray, NativeMemory, zmdanynnvi)(JNIEnv *e, jclass c, jlong h, jstring p) {
    if (!slot(h)) return NULL;
    jint n = size_of(h);
    jbyteArray out = (*e)->NewByteArray(e, n);
    (*e)->SetByteArrayRegion(e, out, 0, n, (const jbyte *) slot(h));
    return out;
}
FN(jint, NativeMemory, rdnakic)(JNIEnv *e, jclass c, jlong h) { return size_of(h); }
FN(jboolean, NativeMemory, zhioqi)(JNIEnv *e, jclass c, jlong h) { return slot(h) ? JNI_TRUE : JNI_FALSE; }
FN(void, NativeMemory, vtgdwjm)(JNIEnv *e, jclass c, jlong h) { close_slot(h); }
FN(jlong, NativeMemory, haeytpa)(JNIEnv *e, jclass c, jlong h) { return size_of(h); }
FN(void, NativeMemory, nknpdxpmzb)(JNIEnv *e, jclass c, jlong h) { close_slot(h); }
FN(jstring, NativeMemory, gkslqghyva)(JNIEnv *e, jclass c, jlong h, jstring a, jstring b, jint r) { return name_of(e, h); }
FN(jboolean, NativeMemory, sdxgd)(JNIEnv *e, jclass c, jlong h, jobject o, jstring f) { return JNI_FALSE; }
FN(jboolean, NativeMemory, bvjxxcxp)(JNIEnv *e, jclass c, jlong h, jstring a, jint k) { return JNI_FALSE; }
FN(jstring, NativeMemory, pdjleaxuju)(JNIEnv *e, jclass c, jlong h) { return name_of(e, h); }

/* NativeConfig */
FN(jstring, NativeConfig, y)(JNIEnv *e, jclass c, jlong h) { return name_of(e, h); }
FN(jstring, NativeConfig, z)(JNIEnv *e, jclass c, jlong h, jstring f, jstring n) { return NULL; }
FN(jint, NativeConfig, bcctwng)(JNIEnv *e, jclass c, jlong h) { return 0; }
FN(jint, NativeConfig, lvcferfu)(JNIEnv *e, jclass c, jlong h, jint id, jobject o) { return 0; }
FN(jstring, NativeConfig, uytst)(JNIEnv *e, jclass c, jlong h) { return name_of(e, h); }
FN(jint, NativeConfig, rfm)(JNIEnv *e, jclass c, jlong h, jint id) { return id; }
FN(jstring, NativeConfig, pg)(JNIEnv *e, jclass c, jlong h) { return (*e)->NewStringUTF(e, ""); }
FN(void, NativeConfig, zoadfx)(JNIEnv *e, jclass c, jlong h) { }
FN(void, NativeConfig, lhm)(JNIEnv *e, jclass c, jlong h, jobject o, jstring f) { }
