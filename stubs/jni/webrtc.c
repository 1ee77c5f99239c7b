/* Stands in for the webrtc audio libraries that AudioUtil uses through com.quavito.audio (webrtc_apm,
 * webrtc_vad): processing passes the near-end audio through unchanged; voice detection is a plain energy
 * threshold. The build compiles this file once for each library name into target/native. */
#include <jni.h>

static jint handles = 0;

/* copies the first samples 16-bit samples of in to out */
static void pass(JNIEnv *env, jbyteArray in, jbyteArray out, jint samples) {
    jsize n = (*env)->GetArrayLength(env, in), m = (*env)->GetArrayLength(env, out);
    jsize len = samples * 2 < n ? samples * 2 : n;
    jbyte *buf = (*env)->GetByteArrayElements(env, in, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, len < m ? len : m, buf);
    (*env)->ReleaseByteArrayElements(env, in, buf, JNI_ABORT);
}

/* Apm: Process(id, near, far, out, samples) as AudioUtil calls it; the echo-cancelled result is the near end */
JNIEXPORT jint JNICALL Java_com_quavito_audio_Apm_Create(JNIEnv *env, jclass c, jint rate) { return ++handles; }
JNIEXPORT jint JNICALL Java_com_quavito_audio_Apm_Process(JNIEnv *env, jclass c, jint id, jbyteArray near,
        jbyteArray far, jbyteArray out, jint samples) {
    pass(env, near, out, samples);
    return 0;
}

/* vad: Process(id, audio, rate, samples) as AudioUtil calls it; 1 (voice) when the RMS is over 300 */
JNIEXPORT jint JNICALL Java_com_quavito_audio_vad_Init(JNIEnv *env, jclass c, jint mode) { return ++handles; }
JNIEXPORT jint JNICALL Java_com_quavito_audio_vad_Process(JNIEnv *env, jclass c, jint id, jbyteArray audio,
        jint rate, jint samples) {
    jsize n = (*env)->GetArrayLength(env, audio) / 2;
    if (samples < n)
        n = samples;
    if (n <= 0)
        return 0;
    jbyte *buf = (*env)->GetByteArrayElements(env, audio, NULL);
    double power = 0;
    for (jsize i = 0; i < n; i++) {
        short s = (short) ((buf[2 * i] & 0xff) | (buf[2 * i + 1] << 8));
        power += (double) s * s;
    }
    (*env)->ReleaseByteArrayElements(env, audio, buf, JNI_ABORT);
    return power / n > 300.0 * 300.0 ? 1 : 0;
}
