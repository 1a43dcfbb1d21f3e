/*
 * libdevspec: device spec handles for com.velmevo.devspec.DeviceSpec.
 *
 * A spec comes from the device's answers:
 *   HARDVERSION=<base>,<hw>   hw bits 12-15 = boot generation, bits 0-11 = hard generation
 *   SPECS:...(<v1>:<s1>:<v2>:<s2>)   main version/spec, shield version/spec (hex)
 *   SPECS:...(<s>)            legacy: one hex spec; version = <base>, name = "%02d" of boot gen
 * Each spec is a feature mask: bit n (from 0) is trait n of the table below, the same order
 * as the USERSPEC bits (bit 1 = gnss ... bit 15 = blecfg). Main and shield traits are joined.
 * An invalid spec has no traits, which the callers read as "device not recognised".
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SPEC_MAGIC 0x44535043u /* "DSPC" */
#define MAX_VER 0xFFF
#define MAX_GEN 0xF
#define SPEC_BITS 52

/* Trait names by spec bit; the second name is an accepted alias. */
static const char *const TRAITS[][2] = {
    {"gnss", NULL},      {"outs", NULL},          {"ble", NULL},
    {"wifi", NULL},      {"rs232", NULL},         {"rs485", NULL},
    {"can", NULL},       {"1wire", NULL},         {"archive", NULL},
    {"webdav", NULL},    {"signaling", NULL},     {"geozones", "gzone"},
    {"autoinfo", "autoinformer"}, {"msgbus", "messagebus"}, {"blecfg", "bleconfig"},
};
#define TRAIT_COUNT ((int)(sizeof(TRAITS) / sizeof(TRAITS[0])))

typedef struct {
    uint32_t magic;
    int legacy;
    int valid;
    int boot_gen, hard_gen;    /* hard_gen: hardVer for legacy specs */
    int main_ver, shield_ver;
    uint64_t main_spec, shield_spec;
    char name[3];              /* legacy internal name */
    uint32_t traits;           /* bit n set = TRAITS[n] present */
} DevSpec;

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL) (*env)->ThrowNew(env, c, msg);
}

/* Returns the spec of a live handle, or throws and returns NULL. */
static DevSpec *get_spec(JNIEnv *env, jlong handle) {
    DevSpec *s = (DevSpec *)(intptr_t)handle;
    if (s == NULL || s->magic != SPEC_MAGIC) {
        throw_new(env, "java/lang/IllegalArgumentException", "Invalid DeviceSpec handle");
        return NULL;
    }
    return s;
}

static uint32_t traits_of(uint64_t spec) {
    uint32_t t = 0;
    for (int i = 0; i < TRAIT_COUNT; i++)
        if (spec & ((uint64_t)1 << i)) t |= (uint32_t)1 << i;
    return t;
}

static int in_range(int v, int max) { return v >= 0 && v <= max; }

static jlong to_handle(DevSpec *s) {
    DevSpec *h = malloc(sizeof(*h));
    if (h == NULL) return 0;
    *h = *s;
    h->magic = SPEC_MAGIC;
    h->traits = h->valid ? traits_of(h->main_spec) | traits_of(h->shield_spec) : 0;
    return (jlong)(intptr_t)h;
}

JNIEXPORT jlong JNICALL Java_com_velmevo_devspec_DeviceSpec_nativeCreate(
    JNIEnv *env, jclass cls, jint bootGen, jint hardGen, jint mainVer, jlong mainSpec,
    jint shieldVer, jlong shieldSpec) {
    (void)env; (void)cls;
    DevSpec s = {0};
    s.boot_gen = bootGen; s.hard_gen = hardGen;
    s.main_ver = mainVer; s.shield_ver = shieldVer;
    s.main_spec = (uint64_t)mainSpec; s.shield_spec = (uint64_t)shieldSpec;
    s.valid = in_range(bootGen, MAX_GEN) && in_range(hardGen, MAX_VER)
        && in_range(mainVer, MAX_VER) && in_range(shieldVer, MAX_VER)
        && (s.main_spec >> SPEC_BITS) == 0 && (s.shield_spec >> SPEC_BITS) == 0;
    return to_handle(&s);
}

JNIEXPORT jlong JNICALL Java_com_velmevo_devspec_DeviceSpec_nativeCreateLegacy(
    JNIEnv *env, jclass cls, jint bootGen, jint hardVer, jlong mainSpec, jstring internalName) {
    (void)cls;
    DevSpec s = {0};
    s.legacy = 1;
    s.boot_gen = bootGen; s.hard_gen = hardVer;
    s.main_spec = (uint64_t)mainSpec;
    /* The name is the two-digit boot generation; it must agree with bootGen. */
    int name_ok = 0;
    if (internalName != NULL) {
        const char *n = (*env)->GetStringUTFChars(env, internalName, NULL);
        if (n == NULL) return 0;
        if (strlen(n) == 2 && n[0] >= '0' && n[0] <= '9' && n[1] >= '0' && n[1] <= '9') {
            memcpy(s.name, n, 3);
            name_ok = (n[0] - '0') * 10 + (n[1] - '0') == bootGen;
        }
        (*env)->ReleaseStringUTFChars(env, internalName, n);
    }
    s.valid = name_ok && in_range(bootGen, MAX_GEN) && hardVer >= 0;
    return to_handle(&s);
}

JNIEXPORT void JNICALL Java_com_velmevo_devspec_DeviceSpec_nativeDestroy(
    JNIEnv *env, jclass cls, jlong handle) {
    (void)cls;
    if (handle == 0) return;
    DevSpec *s = get_spec(env, handle);
    if (s == NULL) return;
    s->magic = 0;
    free(s);
}

/* ASCII case-insensitive equality. */
static int name_eq(const char *a, const char *b) {
    if (b == NULL) return 0;
    for (; *a && *b; a++, b++) {
        char x = (*a >= 'A' && *a <= 'Z') ? (char)(*a + 32) : *a;
        char y = (*b >= 'A' && *b <= 'Z') ? (char)(*b + 32) : *b;
        if (x != y) return 0;
    }
    return *a == *b;
}

JNIEXPORT jboolean JNICALL Java_com_velmevo_devspec_DeviceSpec_nativeCheckTrait(
    JNIEnv *env, jclass cls, jlong handle, jstring trait) {
    (void)cls;
    DevSpec *s = get_spec(env, handle);
    if (s == NULL || trait == NULL) return JNI_FALSE;
    const char *t = (*env)->GetStringUTFChars(env, trait, NULL);
    if (t == NULL) return JNI_FALSE;
    jboolean found = JNI_FALSE;
    for (int i = 0; i < TRAIT_COUNT; i++) {
        if (name_eq(t, TRAITS[i][0]) || name_eq(t, TRAITS[i][1])) {
            found = (s->traits >> i) & 1 ? JNI_TRUE : JNI_FALSE;
            break;
        }
    }
    (*env)->ReleaseStringUTFChars(env, trait, t);
    return found;
}

JNIEXPORT jobjectArray JNICALL Java_com_velmevo_devspec_DeviceSpec_nativeGetTraitsList(
    JNIEnv *env, jclass cls, jlong handle) {
    (void)cls;
    DevSpec *s = get_spec(env, handle);
    if (s == NULL) return NULL;
    jclass str = (*env)->FindClass(env, "java/lang/String");
    if (str == NULL) return NULL;
    int count = 0;
    for (int i = 0; i < TRAIT_COUNT; i++) count += (s->traits >> i) & 1;
    jobjectArray arr = (*env)->NewObjectArray(env, count, str, NULL);
    if (arr == NULL) return NULL;
    for (int i = 0, k = 0; i < TRAIT_COUNT; i++) {
        if (!((s->traits >> i) & 1)) continue;
        jstring name = (*env)->NewStringUTF(env, TRAITS[i][0]);
        if (name == NULL) return NULL;
        (*env)->SetObjectArrayElement(env, arr, k++, name);
        (*env)->DeleteLocalRef(env, name);
    }
    return arr;
}

JNIEXPORT jboolean JNICALL Java_com_velmevo_devspec_DeviceSpec_nativeIsValid(
    JNIEnv *env, jclass cls, jlong handle) {
    (void)cls;
    DevSpec *s = get_spec(env, handle);
    return s != NULL && s->valid ? JNI_TRUE : JNI_FALSE;
}

/* Versions read as the device writes them: hex from SPECS, "%04d" HARDVERSION for legacy. */
static void main_version(const DevSpec *s, char *buf, size_t n) {
    if (s->legacy) snprintf(buf, n, "%04d", s->hard_gen);
    else snprintf(buf, n, "%X", (unsigned)s->main_ver);
}

JNIEXPORT jstring JNICALL Java_com_velmevo_devspec_DeviceSpec_nativeGetMainVersion(
    JNIEnv *env, jclass cls, jlong handle) {
    (void)cls;
    DevSpec *s = get_spec(env, handle);
    if (s == NULL) return NULL;
    char buf[16];
    main_version(s, buf, sizeof(buf));
    return (*env)->NewStringUTF(env, buf);
}

/* Legacy specs have no shield: empty string. */
JNIEXPORT jstring JNICALL Java_com_velmevo_devspec_DeviceSpec_nativeGetShieldVersion(
    JNIEnv *env, jclass cls, jlong handle) {
    (void)cls;
    DevSpec *s = get_spec(env, handle);
    if (s == NULL) return NULL;
    char buf[16] = "";
    if (!s->legacy) snprintf(buf, sizeof(buf), "%X", (unsigned)s->shield_ver);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL Java_com_velmevo_devspec_DeviceSpec_nativeToString(
    JNIEnv *env, jclass cls, jlong handle) {
    (void)cls;
    DevSpec *s = get_spec(env, handle);
    if (s == NULL) return NULL;
    char buf[512], ver[16];
    main_version(s, ver, sizeof(ver));
    int len;
    if (s->legacy)
        len = snprintf(buf, sizeof(buf), "DeviceSpec{legacy, valid=%d, bootGen=%d, name=%s, "
                       "hardVer=%s, spec=0x%llX, traits=[", s->valid, s->boot_gen, s->name, ver,
                       (unsigned long long)s->main_spec);
    else
        len = snprintf(buf, sizeof(buf), "DeviceSpec{valid=%d, bootGen=%d, hardGen=0x%X, "
                       "main=%s:0x%llX, shield=%X:0x%llX, traits=[", s->valid, s->boot_gen,
                       (unsigned)s->hard_gen, ver, (unsigned long long)s->main_spec,
                       (unsigned)s->shield_ver, (unsigned long long)s->shield_spec);
    for (int i = 0, first = 1; i < TRAIT_COUNT && len > 0 && (size_t)len < sizeof(buf); i++) {
        if (!((s->traits >> i) & 1)) continue;
        len += snprintf(buf + len, sizeof(buf) - (size_t)len, "%s%s", first ? "" : ",", TRAITS[i][0]);
        first = 0;
    }
    if (len > 0 && (size_t)len < sizeof(buf))
        snprintf(buf + len, sizeof(buf) - (size_t)len, "]}");
    return (*env)->NewStringUTF(env, buf);
}
