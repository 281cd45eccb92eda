/* Stand-in for the grid-code encoder's native library libGM_EncoderJNI.so, which no registry serves:
 * the native methods of com.garrovo.encoder.GM_Encoder, handing the encoding on to libzint (symbology
 * Grid Matrix). The settings live in the Java handle array, so the getters read back what the setters
 * gave; the encoded symbol is drawn with them as a 24-bit BMP. Errors come back as negative codes:
 * -1 no handle, -2 bad argument or buffer, -3 nothing encoded yet, -4 file not read/written,
 * -5..-14 libzint's error code negated. */
#include <jni.h>
#include <stddef.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <zint.h>

#define MAGIC 0x474d454e

typedef struct {
    int magic;
    int min_ecl, encode_ver, actual_ecl, actual_ver;
    int module_w, module_h, qz_l, qz_r, qz_t, qz_b, dpi, dark, light, dark_bit;
    struct zint_symbol *sym; /* last encoded symbol, one '0'/'1' byte per module in sym->bitmap */
} enc_t;

static enc_t *lock(JNIEnv *env, jbyteArray h) {
    if (h == NULL || (*env)->GetArrayLength(env, h) < (jsize) sizeof(enc_t)) return NULL;
    return (enc_t *) (*env)->GetByteArrayElements(env, h, NULL);
}

static jint unlock(JNIEnv *env, jbyteArray h, enc_t *e, jint ret) {
    (*env)->ReleaseByteArrayElements(env, h, (jbyte *) e, 0);
    return ret;
}

/* Sets the int at offset off (and at off2 when >= 0) when lo <= v <= hi. */
static jint set(JNIEnv *env, jbyteArray h, size_t off, long off2, jint v, jint lo, jint hi) {
    enc_t *e = lock(env, h);
    if (e == NULL) return -1;
    if (e->magic != MAGIC) return unlock(env, h, e, -1);
    if (v < lo || v > hi) return unlock(env, h, e, -2);
    *(int *) ((char *) e + off) = v;
    if (off2 >= 0) *(int *) ((char *) e + off2) = v;
    return unlock(env, h, e, 0);
}

static jint get(JNIEnv *env, jbyteArray h, size_t off) {
    enc_t *e = lock(env, h);
    jint v;
    if (e == NULL) return -1;
    v = e->magic == MAGIC ? *(int *) ((char *) e + off) : -1;
    return unlock(env, h, e, v);
}

#define F(name) Java_com_garrovo_encoder_GM_1Encoder_##name
#define O(field) offsetof(enc_t, field)
#define BIG 0x7fffffff

JNIEXPORT jint JNICALL F(create_1jni)(JNIEnv *env, jobject o, jbyteArray h) {
    enc_t *e = lock(env, h);
    if (e == NULL) return -1;
    memset(e, 0, sizeof(enc_t));
    e->magic = MAGIC;
    e->min_ecl = 1;
    e->module_w = e->module_h = 4;
    e->dpi = 96;
    e->dark = 0xff000000;
    e->light = 0xffffffff;
    e->dark_bit = 1;
    return unlock(env, h, e, 0);
}

JNIEXPORT void JNICALL F(destroy_1jni)(JNIEnv *env, jobject o, jbyteArray h) {
    enc_t *e = lock(env, h);
    if (e == NULL) return;
    if (e->magic == MAGIC && e->sym != NULL) ZBarcode_Delete(e->sym);
    memset(e, 0, sizeof(enc_t));
    unlock(env, h, e, 0);
}

JNIEXPORT jint JNICALL F(set_1min_1ecl_1jni)(JNIEnv *env, jobject o, jbyteArray h, jint v) { return set(env, h, O(min_ecl), -1, v, 1, 5); }
JNIEXPORT jint JNICALL F(get_1min_1ecl_1jni)(JNIEnv *env, jobject o, jbyteArray h) { return get(env, h, O(min_ecl)); }
JNIEXPORT jint JNICALL F(get_1actual_1ecl_1jni)(JNIEnv *env, jobject o, jbyteArray h) { return get(env, h, O(actual_ecl)); }
/* version 0: the smallest that holds the data */
JNIEXPORT jint JNICALL F(set_1encode_1ver_1jni)(JNIEnv *env, jobject o, jbyteArray h, jint v) { return set(env, h, O(encode_ver), -1, v, 0, 13); }
JNIEXPORT jint JNICALL F(get_1encode_1ver_1jni)(JNIEnv *env, jobject o, jbyteArray h) { return get(env, h, O(encode_ver)); }
JNIEXPORT jint JNICALL F(get_1actual_1ver_1jni)(JNIEnv *env, jobject o, jbyteArray h) { return get(env, h, O(actual_ver)); }
JNIEXPORT jint JNICALL F(set_1module_1size_1jni)(JNIEnv *env, jobject o, jbyteArray h, jint v) { return set(env, h, O(module_w), O(module_h), v, 1, 100); }
JNIEXPORT jint JNICALL F(set_1module_1width_1jni)(JNIEnv *env, jobject o, jbyteArray h, jint v) { return set(env, h, O(module_w), -1, v, 1, 100); }
JNIEXPORT jint JNICALL F(set_1module_1height_1jni)(JNIEnv *env, jobject o, jbyteArray h, jint v) { return set(env, h, O(module_h), -1, v, 1, 100); }
JNIEXPORT jint JNICALL F(set_1qz_1size_1jni)(JNIEnv *env, jobject o, jbyteArray h, jint v) {
    jint ret = set(env, h, O(qz_l), O(qz_r), v, 0, 1000);
    return ret < 0 ? ret : set(env, h, O(qz_t), O(qz_b), v, 0, 1000);
}
JNIEXPORT jint JNICALL F(set_1qz_1left_1jni)(JNIEnv *env, jobject o, jbyteArray h, jint v) { return set(env, h, O(qz_l), -1, v, 0, 1000); }
JNIEXPORT jint JNICALL F(set_1qz_1right_1jni)(JNIEnv *env, jobject o, jbyteArray h, jint v) { return set(env, h, O(qz_r), -1, v, 0, 1000); }
JNIEXPORT jint JNICALL F(set_1qz_1top_1jni)(JNIEnv *env, jobject o, jbyteArray h, jint v) { return set(env, h, O(qz_t), -1, v, 0, 1000); }
JNIEXPORT jint JNICALL F(set_1qz_1bottom_1jni)(JNIEnv *env, jobject o, jbyteArray h, jint v) { return set(env, h, O(qz_b), -1, v, 0, 1000); }
JNIEXPORT jint JNICALL F(set_1dpi_1jni)(JNIEnv *env, jobject o, jbyteArray h, jint v) { return set(env, h, O(dpi), -1, v, 1, 100000); }
JNIEXPORT jint JNICALL F(get_1dpi_1jni)(JNIEnv *env, jobject o, jbyteArray h) { return get(env, h, O(dpi)); }
/* colours are Android ARGB ints, so any value goes */
JNIEXPORT jint JNICALL F(set_1dark_1color_1jni)(JNIEnv *env, jobject o, jbyteArray h, jint v) { return set(env, h, O(dark), -1, v, -BIG - 1, BIG); }
JNIEXPORT jint JNICALL F(get_1dark_1color_1jni)(JNIEnv *env, jobject o, jbyteArray h) { return get(env, h, O(dark)); }
JNIEXPORT jint JNICALL F(set_1light_1color_1jni)(JNIEnv *env, jobject o, jbyteArray h, jint v) { return set(env, h, O(light), -1, v, -BIG - 1, BIG); }
JNIEXPORT jint JNICALL F(get_1light_1color_1jni)(JNIEnv *env, jobject o, jbyteArray h) { return get(env, h, O(light)); }
/* kept for the getter only: the BMP is always 24 bits a pixel */
JNIEXPORT jint JNICALL F(set_1dark_1bit_1jni)(JNIEnv *env, jobject o, jbyteArray h, jint v) { return set(env, h, O(dark_bit), -1, v, 0, 32); }
JNIEXPORT jint JNICALL F(get_1dark_1bit_1jni)(JNIEnv *env, jobject o, jbyteArray h) { return get(env, h, O(dark_bit)); }

/* Encodes at ECC level ecl and version ver (0: smallest); 0 or a negative code. */
static int gm(struct zint_symbol **out, int ecl, int ver, const unsigned char *data, int len) {
    struct zint_symbol *s = ZBarcode_Create();
    int ret;
    if (s == NULL) return -ZINT_ERROR_MEMORY;
    s->symbology = BARCODE_GRIDMATRIX;
    s->input_mode = DATA_MODE;
    s->option_1 = ecl;
    s->option_2 = ver;
    s->scale = 0.5f; /* one pixel a module */
    s->output_options = OUT_BUFFER_INTERMEDIATE;
    ret = ZBarcode_Encode(s, data, len);
    if (ret < ZINT_ERROR) ret = ZBarcode_Buffer(s, 0);
    if (ret >= ZINT_ERROR) {
        ZBarcode_Delete(s);
        return -ret;
    }
    *out = s;
    return 0;
}

/* Grid Matrix version V is 6 * (2V + 1) modules wide */
static int version(struct zint_symbol *s) { return (s->width / 6 - 1) / 2; }

/* The smallest version at the minimum level, then the highest level that still fits that version. */
static jint encode(enc_t *e, const unsigned char *data, int len) {
    struct zint_symbol *s, *t;
    int ecl, ret = gm(&s, e->min_ecl, e->encode_ver, data, len);
    if (ret < 0) return ret;
    for (ecl = 5; ecl > e->min_ecl; ecl--) {
        if (gm(&t, ecl, version(s), data, len) == 0) {
            if (version(t) == version(s)) {
                ZBarcode_Delete(s);
                s = t;
                break;
            }
            ZBarcode_Delete(t);
        }
    }
    if (e->sym != NULL) ZBarcode_Delete(e->sym);
    e->sym = s;
    e->actual_ecl = ecl;
    e->actual_ver = version(s);
    return 0;
}

JNIEXPORT jint JNICALL F(encode_1data_1jni)(JNIEnv *env, jobject o, jbyteArray h, jbyteArray data, jint len) {
    enc_t *e = lock(env, h);
    jbyte *d;
    jint ret;
    if (e == NULL) return -1;
    if (e->magic != MAGIC) return unlock(env, h, e, -1);
    if (data == NULL || len <= 0 || len > (*env)->GetArrayLength(env, data)) return unlock(env, h, e, -2);
    d = (*env)->GetByteArrayElements(env, data, NULL);
    ret = encode(e, (unsigned char *) d, len);
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    return unlock(env, h, e, ret);
}

/* the Java byte[] path as a C string */
static char *path(JNIEnv *env, jbyteArray file) {
    jsize n = file == NULL ? 0 : (*env)->GetArrayLength(env, file);
    char *p = n > 0 ? calloc(n + 1, 1) : NULL;
    if (p != NULL) (*env)->GetByteArrayRegion(env, file, 0, n, (jbyte *) p);
    return p;
}

JNIEXPORT jint JNICALL F(encode_1file_1jni)(JNIEnv *env, jobject o, jbyteArray h, jbyteArray file) {
    enc_t *e = lock(env, h);
    char *p;
    FILE *f;
    unsigned char *data = NULL;
    long len = -1;
    jint ret = -4;
    if (e == NULL) return -1;
    if (e->magic != MAGIC) return unlock(env, h, e, -1);
    p = path(env, file);
    f = p == NULL ? NULL : fopen(p, "rb");
    if (f != NULL && fseek(f, 0, SEEK_END) == 0 && (len = ftell(f)) > 0 && fseek(f, 0, SEEK_SET) == 0
            && (data = malloc(len)) != NULL && fread(data, 1, len, f) == (size_t) len)
        ret = encode(e, data, (int) len);
    else if (len == 0)
        ret = -2;
    if (f != NULL) fclose(f);
    free(data);
    free(p);
    return unlock(env, h, e, ret);
}

static int image_w(enc_t *e, int inc_qz) { return e->sym->width * e->module_w + (inc_qz ? e->qz_l + e->qz_r : 0); }
static int image_h(enc_t *e, int inc_qz) { return e->sym->rows * e->module_h + (inc_qz ? e->qz_t + e->qz_b : 0); }

/* type (the image format) has one value here: the BMP's pixels */
JNIEXPORT jint JNICALL F(get_1image_1width_1jni)(JNIEnv *env, jobject o, jbyteArray h, jint inc_qz, jint type) {
    enc_t *e = lock(env, h);
    if (e == NULL) return -1;
    if (e->magic != MAGIC) return unlock(env, h, e, -1);
    return unlock(env, h, e, e->sym == NULL ? -3 : image_w(e, inc_qz));
}

JNIEXPORT jint JNICALL F(get_1image_1height_1jni)(JNIEnv *env, jobject o, jbyteArray h, jint inc_qz, jint type) {
    enc_t *e = lock(env, h);
    if (e == NULL) return -1;
    if (e->magic != MAGIC) return unlock(env, h, e, -1);
    return unlock(env, h, e, e->sym == NULL ? -3 : image_h(e, inc_qz));
}

static int stride(enc_t *e) { return (image_w(e, 1) * 3 + 3) & ~3; }
static int bmp_size(enc_t *e) { return 54 + stride(e) * image_h(e, 1); }

static void le(unsigned char *p, int v, int n) {
    for (int i = 0; i < n; i++) p[i] = (unsigned char) (v >> (8 * i));
}

/* A bottom-up 24-bit BMP of the symbol with its quiet zones, in a new buffer of bmp_size(e) bytes. */
static unsigned char *bmp(enc_t *e) {
    int w = image_w(e, 1), hgt = image_h(e, 1), size = bmp_size(e), ppm = (int) (e->dpi * 10000L / 254);
    unsigned char *b = calloc(size, 1);
    if (b == NULL) return NULL;
    b[0] = 'B';
    b[1] = 'M';
    le(b + 2, size, 4);
    le(b + 10, 54, 4);
    le(b + 14, 40, 4);
    le(b + 18, w, 4);
    le(b + 22, hgt, 4);
    le(b + 26, 1, 2);
    le(b + 28, 24, 2);
    le(b + 34, size - 54, 4);
    le(b + 38, ppm, 4);
    le(b + 42, ppm, 4);
    for (int y = 0; y < hgt; y++) {
        unsigned char *row = b + 54 + (long) (hgt - 1 - y) * stride(e);
        for (int x = 0; x < w; x++) {
            int mx = x - e->qz_l, my = y - e->qz_t, dark = mx >= 0 && my >= 0
                && mx < e->sym->width * e->module_w && my < e->sym->rows * e->module_h
                && e->sym->bitmap[(my / e->module_h) * e->sym->bitmap_width + mx / e->module_w] == '1';
            le(row + 3 * x, dark ? e->dark : e->light, 3); /* ARGB int: B, G, R bytes */
        }
    }
    return b;
}

JNIEXPORT jint JNICALL F(get_1bmp_1data_1size_1jni)(JNIEnv *env, jobject o, jbyteArray h) {
    enc_t *e = lock(env, h);
    if (e == NULL) return -1;
    if (e->magic != MAGIC) return unlock(env, h, e, -1);
    return unlock(env, h, e, e->sym == NULL ? -3 : bmp_size(e));
}

JNIEXPORT jint JNICALL F(get_1bmp_1data_1jni)(JNIEnv *env, jobject o, jbyteArray h, jbyteArray buf) {
    enc_t *e = lock(env, h);
    unsigned char *b;
    jint size;
    if (e == NULL) return -1;
    if (e->magic != MAGIC) return unlock(env, h, e, -1);
    if (e->sym == NULL) return unlock(env, h, e, -3);
    size = bmp_size(e);
    if (buf == NULL || (*env)->GetArrayLength(env, buf) < size) return unlock(env, h, e, -2);
    b = bmp(e);
    if (b == NULL) return unlock(env, h, e, -ZINT_ERROR_MEMORY);
    (*env)->SetByteArrayRegion(env, buf, 0, size, (jbyte *) b);
    free(b);
    return unlock(env, h, e, size);
}

JNIEXPORT jint JNICALL F(save_1bmp_1jni)(JNIEnv *env, jobject o, jbyteArray h, jbyteArray file) {
    enc_t *e = lock(env, h);
    unsigned char *b;
    char *p;
    FILE *f;
    jint ret = -4;
    if (e == NULL) return -1;
    if (e->magic != MAGIC) return unlock(env, h, e, -1);
    if (e->sym == NULL) return unlock(env, h, e, -3);
    b = bmp(e);
    if (b == NULL) return unlock(env, h, e, -ZINT_ERROR_MEMORY);
    p = path(env, file);
    f = p == NULL ? NULL : fopen(p, "wb");
    if (f != NULL) {
        if (fwrite(b, 1, bmp_size(e), f) == (size_t) bmp_size(e)) ret = bmp_size(e);
        if (fclose(f) != 0) ret = -4;
    }
    free(p);
    free(b);
    return unlock(env, h, e, ret);
}
