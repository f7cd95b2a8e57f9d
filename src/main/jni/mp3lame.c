/*
 * The native library "mp3lame" that com.ralroren.ralroren.mp3encode.mp3Encode loads: its three
 * native methods over the LAME encoder (libmp3lame). The source file holds the raw PCM that
 * MyRecoder writes: 16-bit samples, big-endian (DataOutputStream.writeShort), interleaved when
 * there are two channels. Built by the pom with gcc into target/native (on java.library.path).
 */
#include <jni.h>
#include <stdio.h>
#include <lame/lame.h>

#define SAMPLES 8192

/* The settings initEncoder takes; each file is encoded by an encoder made from them. */
static int ready;
static int encoder_channels = 1;
static int encoder_rate;
static int encoder_bitrate;
static int encoder_mode;
static int encoder_quality;

static lame_global_flags *new_encoder(void)
{
    lame_global_flags *encoder = lame_init();
    if (encoder == NULL) {
        return NULL;
    }
    lame_set_num_channels(encoder, encoder_channels);
    lame_set_in_samplerate(encoder, encoder_rate);
    lame_set_out_samplerate(encoder, encoder_rate);
    lame_set_brate(encoder, encoder_bitrate);
    lame_set_mode(encoder, encoder_channels == 1 ? MONO : (MPEG_mode) encoder_mode);
    lame_set_quality(encoder, encoder_quality);
    if (lame_init_params(encoder) < 0) {
        lame_close(encoder);
        return NULL;
    }
    return encoder;
}

JNIEXPORT void JNICALL
Java_com_ralroren_ralroren_mp3encode_mp3Encode_initEncoder(JNIEnv *env, jobject thiz, jint channels,
        jint sampleRate, jint bitrate, jint mode, jint quality)
{
    lame_global_flags *encoder;
    encoder_channels = channels == 2 ? 2 : 1;
    encoder_rate = sampleRate;
    encoder_bitrate = bitrate;
    encoder_mode = mode;
    encoder_quality = quality;
    encoder = new_encoder();
    ready = encoder != NULL;
    if (encoder != NULL) {
        lame_close(encoder);
    }
}

/* Returns 0 once sourcePath is encoded into mp3Path, a negative number otherwise. */
JNIEXPORT jint JNICALL
Java_com_ralroren_ralroren_mp3encode_mp3Encode_encodeFile(JNIEnv *env, jobject thiz, jstring sourcePath,
        jstring mp3Path)
{
    unsigned char raw[SAMPLES * 2];
    short pcm[SAMPLES];
    unsigned char mp3[SAMPLES * 5 / 4 + 7200];
    const char *source;
    const char *target;
    FILE *in;
    FILE *out;
    lame_global_flags *encoder;
    int result = 0;

    if (!ready || sourcePath == NULL || mp3Path == NULL) {
        return -1;
    }
    source = (*env)->GetStringUTFChars(env, sourcePath, NULL);
    target = (*env)->GetStringUTFChars(env, mp3Path, NULL);
    in = fopen(source, "rb");
    out = in == NULL ? NULL : fopen(target, "w+b");
    (*env)->ReleaseStringUTFChars(env, sourcePath, source);
    (*env)->ReleaseStringUTFChars(env, mp3Path, target);
    if (out == NULL) {
        if (in != NULL) {
            fclose(in);
        }
        return -2;
    }
    encoder = new_encoder();
    for (;;) {
        if (encoder == NULL) {
            result = -1;
            break;
        }
        size_t bytes = fread(raw, 1, sizeof raw, in);
        int frames = (int) (bytes / 2) / encoder_channels;
        int i;
        int written;
        for (i = 0; i < frames * encoder_channels; i++) {
            pcm[i] = (short) ((raw[2 * i] << 8) | raw[2 * i + 1]);
        }
        if (frames == 0) {
            written = lame_encode_flush(encoder, mp3, sizeof mp3);
        } else if (encoder_channels == 1) {
            written = lame_encode_buffer(encoder, pcm, NULL, frames, mp3, sizeof mp3);
        } else {
            written = lame_encode_buffer_interleaved(encoder, pcm, frames, mp3, sizeof mp3);
        }
        if (written < 0 || fwrite(mp3, 1, (size_t) written, out) != (size_t) written) {
            result = -3;
            break;
        }
        if (frames == 0) {
            lame_mp3_tags_fid(encoder, out);
            break;
        }
    }
    if (encoder != NULL) {
        lame_close(encoder);
    }
    fclose(in);
    if (fclose(out) != 0 && result == 0) {
        result = -4;
    }
    return result;
}

JNIEXPORT void JNICALL
Java_com_ralroren_ralroren_mp3encode_mp3Encode_destroyEncoder(JNIEnv *env, jobject thiz)
{
    /* nothing is held between calls: each file's encoder is closed when the file is done */
}
