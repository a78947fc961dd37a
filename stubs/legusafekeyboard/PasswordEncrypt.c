/*
 * Stand-in for libPasswordEncrypt, the safe keyboard's JNI library, which the first commit
 * loads but does not ship. It keeps each edit box's password (one buffer a box id) as the
 * methods of com.example.legusafekeyboard.PasswordEncrypt expect, in plain memory: appendPass
 * inserts the key's character (its third argument) at the cursor, deletePass removes the one
 * before the cursor, deleteAll the first count, deletePassString a range. getHash is the
 * SHA-256 (the JDK's MessageDigest) of the key set by setKey followed by the password, in hex.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define BOXES 64

static jchar *pass[BOXES];
static int len[BOXES];
static jchar key[8];
static int keyLen;

static int box(jint id) { return id >= 0 && id < BOXES; }

static void cut(jint id, int from, int to) {
    if (!box(id) || from < 0 || to > len[id] || from >= to) return;
    memmove(pass[id] + from, pass[id] + to, (len[id] - to) * sizeof(jchar));
    len[id] -= to - from;
}

JNIEXPORT void JNICALL Java_com_example_legusafekeyboard_PasswordEncrypt_init(JNIEnv *env, jobject self, jint id) {
    if (box(id)) len[id] = 0;
}

JNIEXPORT void JNICALL Java_com_example_legusafekeyboard_PasswordEncrypt_setKey(JNIEnv *env, jobject self, jstring k) {
    keyLen = (*env)->GetStringLength(env, k);
    if (keyLen > 8) keyLen = 8;
    (*env)->GetStringRegion(env, k, 0, keyLen, key);
}

JNIEXPORT void JNICALL Java_com_example_legusafekeyboard_PasswordEncrypt_destructor(JNIEnv *env, jobject self) {
    for (int i = 0; i < BOXES; i++) { free(pass[i]); pass[i] = NULL; len[i] = 0; }
}

JNIEXPORT jstring JNICALL Java_com_example_legusafekeyboard_PasswordEncrypt_getPass(JNIEnv *env, jobject self, jint id) {
    return (*env)->NewString(env, box(id) ? pass[id] : NULL, box(id) ? len[id] : 0);
}

JNIEXPORT void JNICALL Java_com_example_legusafekeyboard_PasswordEncrypt_appendPass(JNIEnv *env, jobject self, jint id, jint start, jint ch) {
    if (!box(id) || start < 0 || start > len[id]) return;
    pass[id] = realloc(pass[id], (len[id] + 1) * sizeof(jchar));
    memmove(pass[id] + start + 1, pass[id] + start, (len[id] - start) * sizeof(jchar));
    pass[id][start] = (jchar) ch;
    len[id]++;
}

JNIEXPORT void JNICALL Java_com_example_legusafekeyboard_PasswordEncrypt_deletePass(JNIEnv *env, jobject self, jint id, jint start) {
    cut(id, start - 1, start);
}

JNIEXPORT void JNICALL Java_com_example_legusafekeyboard_PasswordEncrypt_deleteAll(JNIEnv *env, jobject self, jint id, jint count) {
    cut(id, 0, count);
}

JNIEXPORT void JNICALL Java_com_example_legusafekeyboard_PasswordEncrypt_deletePassString(JNIEnv *env, jobject self, jint id, jint start, jint end) {
    cut(id, start, end);
}

JNIEXPORT jstring JNICALL Java_com_example_legusafekeyboard_PasswordEncrypt_getHash(JNIEnv *env, jobject self, jint id) {
    if (!box(id)) return (*env)->NewStringUTF(env, "");
    jclass md = (*env)->FindClass(env, "java/security/MessageDigest");
    jobject sha = (*env)->CallStaticObjectMethod(env, md, (*env)->GetStaticMethodID(env, md, "getInstance",
            "(Ljava/lang/String;)Ljava/security/MessageDigest;"), (*env)->NewStringUTF(env, "SHA-256"));
    jclass str = (*env)->FindClass(env, "java/lang/String");
    jmethodID bytes = (*env)->GetMethodID(env, str, "getBytes", "(Ljava/lang/String;)[B");
    jmethodID update = (*env)->GetMethodID(env, md, "update", "([B)V");
    jstring utf8 = (*env)->NewStringUTF(env, "UTF-8");
    (*env)->CallVoidMethod(env, sha, update, (*env)->CallObjectMethod(env, (*env)->NewString(env, key, keyLen), bytes, utf8));
    (*env)->CallVoidMethod(env, sha, update, (*env)->CallObjectMethod(env, (*env)->NewString(env, pass[id], len[id]), bytes, utf8));
    jbyteArray digest = (*env)->CallObjectMethod(env, sha, (*env)->GetMethodID(env, md, "digest", "()[B"));
    jsize n = (*env)->GetArrayLength(env, digest);
    jbyte *d = (*env)->GetByteArrayElements(env, digest, NULL);
    char hex[2 * 64 + 1];
    for (jsize i = 0; i < n && i < 64; i++) {
        hex[2 * i] = "0123456789abcdef"[(d[i] >> 4) & 15];
        hex[2 * i + 1] = "0123456789abcdef"[d[i] & 15];
    }
    hex[2 * n] = 0;
    (*env)->ReleaseByteArrayElements(env, digest, d, JNI_ABORT);
    return (*env)->NewStringUTF(env, hex);
}
