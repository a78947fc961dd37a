/*
 * Stand-in for libInfosecSM, the JNI library of the brivotia CA SDK (cn.com.brivotia.mobile.android),
 * which the first commit loads but does not ship. Built on OpenSSL's libcrypto. It keeps its keys and
 * certificates as PEM files in <the app's files dir>/infosec/ (unencrypted):
 *   IMSSdk.initializationNative   finds that folder (Context.getFilesDir) and makes it;
 *   InfosecCert.createP10Native   makes an RSA key pair of keyBits, keeps it as <keyName>.key and returns
 *                                 a PKCS#10 request (DER, base64) for CN=subject signed with that key;
 *   InfosecCert.importCertNative  reads the CA's answer (PKCS#7 certificates, DER, base64), finds the kept
 *                                 key that its first certificate certifies and keeps both as <keyName>.crt/.key;
 *   InfosecSign.signNative        signs the bytes with the key of an imported certificate (SHA-256 with
 *                                 RSA, PKCS#1 v1.5) and returns the signature in base64.
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <openssl/evp.h>
#include <openssl/pem.h>
#include <openssl/pkcs7.h>
#include <openssl/x509.h>

static char dir[1024];

static void path(char *out, const char *name, const char *ext) {
    snprintf(out, 1200, "%s/%s%s", dir, name, ext);
}

static EVP_PKEY *readKey(const char *file) {
    FILE *f = fopen(file, "r");
    if (!f) return NULL;
    EVP_PKEY *k = PEM_read_PrivateKey(f, NULL, NULL, NULL);
    fclose(f);
    return k;
}

static int writeKey(const char *file, EVP_PKEY *k) {
    FILE *f = fopen(file, "w");
    if (!f) return 0;
    int ok = PEM_write_PrivateKey(f, k, NULL, NULL, 0, NULL, NULL);
    fclose(f);
    return ok;
}

static jstring base64(JNIEnv *env, const unsigned char *der, int len) {
    char out[4 * len / 3 + 8];
    EVP_EncodeBlock((unsigned char *) out, der, len);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jboolean JNICALL Java_cn_com_brivotia_mobile_android_IMSSdk_initializationNative(JNIEnv *env, jclass cls, jobject context) {
    jobject files = (*env)->CallObjectMethod(env, context,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, context), "getFilesDir", "()Ljava/io/File;"));
    jstring abs = (*env)->CallObjectMethod(env, files,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, files), "getAbsolutePath", "()Ljava/lang/String;"));
    const char *p = (*env)->GetStringUTFChars(env, abs, NULL);
    snprintf(dir, sizeof dir, "%s/infosec", p);
    (*env)->ReleaseStringUTFChars(env, abs, p);
    mkdir(dir, 0700);
    struct stat st;
    return stat(dir, &st) == 0 && S_ISDIR(st.st_mode);
}

JNIEXPORT jstring JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_createP10Native(JNIEnv *env, jobject self,
        jstring subject, jstring keyName, jstring keyType, jint keyBits) {
    const char *cn = (*env)->GetStringUTFChars(env, subject, NULL);
    const char *name = (*env)->GetStringUTFChars(env, keyName, NULL);
    char file[1200];
    path(file, name, ".key");
    jstring result = NULL;
    EVP_PKEY *key = EVP_RSA_gen(keyBits);
    X509_REQ *req = X509_REQ_new();
    X509_NAME_add_entry_by_txt(X509_REQ_get_subject_name(req), "CN", MBSTRING_UTF8, (const unsigned char *) cn, -1, -1, 0);
    if (key && X509_REQ_set_pubkey(req, key) && X509_REQ_sign(req, key, EVP_sha256()) && writeKey(file, key)) {
        unsigned char *der = NULL;
        int len = i2d_X509_REQ(req, &der);
        result = base64(env, der, len);
        OPENSSL_free(der);
    }
    X509_REQ_free(req);
    EVP_PKEY_free(key);
    (*env)->ReleaseStringUTFChars(env, subject, cn);
    (*env)->ReleaseStringUTFChars(env, keyName, name);
    return result;
}

JNIEXPORT jboolean JNICALL Java_cn_com_brivotia_mobile_android_cert_InfosecCert_importCertNative(JNIEnv *env, jobject self,
        jstring p7b, jstring keyName) {
    const char *b64 = (*env)->GetStringUTFChars(env, p7b, NULL);
    const char *name = (*env)->GetStringUTFChars(env, keyName, NULL);
    int b64len = strlen(b64);
    unsigned char der[b64len];
    int len = EVP_DecodeBlock(der, (const unsigned char *) b64, b64len);
    const unsigned char *in = der;
    PKCS7 *p7 = len > 0 ? d2i_PKCS7(NULL, &in, len) : NULL;
    X509 *cert = p7 && PKCS7_type_is_signed(p7) && sk_X509_num(p7->d.sign->cert) > 0 ? sk_X509_value(p7->d.sign->cert, 0) : NULL;
    jboolean ok = JNI_FALSE;
    DIR *d = cert ? opendir(dir) : NULL;
    for (struct dirent *e; d && !ok && (e = readdir(d)) != NULL;) {
        size_t n = strlen(e->d_name);
        if (n < 5 || strcmp(e->d_name + n - 4, ".key") != 0) continue;
        char file[1200];
        snprintf(file, sizeof file, "%s/%s", dir, e->d_name);
        EVP_PKEY *key = readKey(file);
        if (key && X509_check_private_key(cert, key)) {
            char keyFile[1200], certFile[1200];
            path(keyFile, name, ".key");
            path(certFile, name, ".crt");
            FILE *f = fopen(certFile, "w");
            ok = f && PEM_write_X509(f, cert) && writeKey(keyFile, key);
            if (f) fclose(f);
        }
        EVP_PKEY_free(key);
    }
    if (d) closedir(d);
    PKCS7_free(p7);
    (*env)->ReleaseStringUTFChars(env, p7b, b64);
    (*env)->ReleaseStringUTFChars(env, keyName, name);
    return ok;
}

JNIEXPORT jstring JNICALL Java_cn_com_brivotia_mobile_android_sign_InfosecSign_signNative(JNIEnv *env, jobject self,
        jbyteArray source, jstring keyName, jstring keyPwd, jint signFormat) {
    const char *name = (*env)->GetStringUTFChars(env, keyName, NULL);
    char keyFile[1200], certFile[1200];
    path(keyFile, name, ".key");
    path(certFile, name, ".crt");
    (*env)->ReleaseStringUTFChars(env, keyName, name);
    struct stat st;
    EVP_PKEY *key = stat(certFile, &st) == 0 ? readKey(keyFile) : NULL;
    if (!key) return NULL;
    jsize n = (*env)->GetArrayLength(env, source);
    jbyte *data = (*env)->GetByteArrayElements(env, source, NULL);
    unsigned char sig[EVP_PKEY_get_size(key)];
    size_t sigLen = sizeof sig;
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    int ok = EVP_DigestSignInit(ctx, NULL, EVP_sha256(), NULL, key)
            && EVP_DigestSign(ctx, sig, &sigLen, (unsigned char *) data, n);
    EVP_MD_CTX_free(ctx);
    EVP_PKEY_free(key);
    (*env)->ReleaseByteArrayElements(env, source, data, JNI_ABORT);
    return ok ? base64(env, sig, sigLen) : NULL;
}
