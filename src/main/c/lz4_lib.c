#include <jni.h>
#include <lz4.h>

/* Lz4Util.lz4DecompressSafe(src, dest): decompresses the LZ4 block src into dest and returns the number of
 * bytes written, or a negative number when src is malformed or does not fit into dest. */
JNIEXPORT jint JNICALL Java_com_tuya_smart_panel_reactnative_view_laserMap_Lz4Util_lz4DecompressSafe(
        JNIEnv *env, jclass cls, jbyteArray src, jbyteArray dest) {
    jsize srcLen = (*env)->GetArrayLength(env, src), destLen = (*env)->GetArrayLength(env, dest);
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, dest, NULL);
    int n = LZ4_decompress_safe((const char *) in, (char *) out, srcLen, destLen);
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dest, out, 0);
    return n;
}
