/*
 * A plain stand-in for the QuranData1 native library behind com.zenlator.libquran.Cache1 (the
 * Quran tables and aya texts), which can't be had here. It reads the files that tools/quran-data
 * writes and the splash copies into the base path:
 *   startCache                   number tables, one a line: "<name> <count> <values...>", in the
 *                                order of the enum below
 *   mscript                      the script folder name used until setScript1 names one
 *   Script/<script>/t.bin        aya texts, UTF-8, one a line
 *   Script/<script>/i.bin        byte offset of each line in t.bin, then the file size
 * Files are read on the first look-up, and again after setBasePath1 or setScript1 changes them.
 * Answers are 1-based aya, ruku, juz and page numbers; indexes passed in are 0-based.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* startCache tables: first aya of each sura, juz, ruku and page (each with one past the end), first
   ruku of each sura, then the per-aya columns 1..7 of ArrQuran */
enum { SURA, SURA_RUKU, RUKU, JUZ, PAGE, AYA, AYA_PAGE = AYA + 5, TABLES = AYA + 7 };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char base[1024], chosen[256];
static int *tab[TABLES], len[TABLES];
static char *text; /* t.bin, each line's end made a NUL */
static long *offs;
static int ayas;

static void unload_tables(void) {
    for (int i = 0; i < TABLES; i++) {
        free(tab[i]);
        tab[i] = NULL;
        len[i] = 0;
    }
}

static void unload_text(void) {
    free(text);
    free(offs);
    text = NULL;
    offs = NULL;
    ayas = 0;
}

static FILE *open_at(const char *name) {
    char path[1400];
    snprintf(path, sizeof path, "%s/%s", base, name);
    return fopen(path, "rb");
}

static int load_tables(void) {
    if (tab[TABLES - 1]) return 1;
    FILE *f = open_at("startCache");
    if (!f) return 0;
    for (int i = 0; i < TABLES && fscanf(f, "%*s %d", &len[i]) == 1; i++) {
        tab[i] = calloc(len[i], sizeof(int));
        for (int j = 0; j < len[i]; j++) fscanf(f, "%d", &tab[i][j]);
    }
    fclose(f);
    if (!tab[TABLES - 1]) unload_tables();
    return tab[TABLES - 1] != NULL;
}

static int load_text(void) {
    if (text) return 1;
    char script[256] = "", name[300];
    if (chosen[0]) {
        strcpy(script, chosen);
    } else {
        FILE *m = open_at("mscript");
        if (!m) return 0;
        fscanf(m, "%255s", script);
        fclose(m);
    }
    snprintf(name, sizeof name, "Script/%s/i.bin", script);
    FILE *f = open_at(name);
    if (!f) return 0;
    long o;
    int n = 0;
    while (fscanf(f, "%ld", &o) == 1) {
        offs = realloc(offs, (n + 1) * sizeof(long));
        offs[n++] = o;
    }
    fclose(f);
    snprintf(name, sizeof name, "Script/%s/t.bin", script);
    f = open_at(name);
    if (f && n > 1) {
        text = malloc(offs[n - 1]);
        if (fread(text, 1, offs[n - 1], f) == (size_t) offs[n - 1]) {
            for (int a = 1; a < n; a++) text[offs[a] - 1] = 0;
            ayas = n - 1;
        }
    }
    if (f) fclose(f);
    if (!ayas) unload_text();
    return ayas > 0;
}

static int lookup(int t, int i) {
    pthread_mutex_lock(&lock);
    int v = load_tables() && i >= 0 && i < len[t] ? tab[t][i] : 0;
    pthread_mutex_unlock(&lock);
    return v;
}

/* Text of aya Index (0-based) in the current script; select_item is not used. Null when missing. */
JNIEXPORT jstring JNICALL Java_com_zenlator_libquran_Cache1_getAya1(JNIEnv *env, jclass c, jint select_item, jint index) {
    pthread_mutex_lock(&lock);
    jstring s = load_text() && index >= 0 && index < ayas ? (*env)->NewStringUTF(env, text + offs[index]) : NULL;
    pthread_mutex_unlock(&lock);
    return s;
}

JNIEXPORT jint JNICALL Java_com_zenlator_libquran_Cache1_ArrSura(JNIEnv *env, jclass c, jint i) {
    return lookup(SURA, i);
}

JNIEXPORT jint JNICALL Java_com_zenlator_libquran_Cache1_ArrSuraRoukh(JNIEnv *env, jclass c, jint i) {
    return lookup(SURA_RUKU, i);
}

JNIEXPORT jint JNICALL Java_com_zenlator_libquran_Cache1_ArrRoukh(JNIEnv *env, jclass c, jint i) {
    return lookup(RUKU, i);
}

JNIEXPORT jint JNICALL Java_com_zenlator_libquran_Cache1_ArrJuz(JNIEnv *env, jclass c, jint i) {
    return lookup(JUZ, i);
}

/* Column 1 sura, 2 ruku inside the sura, 3 para, 4 juz, 5 aya inside the sura, 6 page, 7 quarter
   hizb, of aya index a */
JNIEXPORT jint JNICALL Java_com_zenlator_libquran_Cache1_ArrQuran(JNIEnv *env, jclass c, jint a, jint column) {
    return column >= 1 && column <= 7 ? lookup(AYA + column - 1, a) : 0;
}

/* The Madani (Usmani) page list also answers for IndoPak pages: no IndoPak list is at hand */
JNIEXPORT jint JNICALL Java_com_zenlator_libquran_Cache1_ArrPageIndoPak(JNIEnv *env, jclass c, jint p) {
    return lookup(PAGE, p);
}

JNIEXPORT jint JNICALL Java_com_zenlator_libquran_Cache1_ArrPageUsmaniNew(JNIEnv *env, jclass c, jint p) {
    return lookup(PAGE, p);
}

/* 0-based page index holding aya index a, as ArrPageUsmaniNew takes it */
JNIEXPORT jint JNICALL Java_com_zenlator_libquran_Cache1_SearchGtePage(JNIEnv *env, jclass c, jint a) {
    return lookup(AYA_PAGE, a) - 1;
}

JNIEXPORT void JNICALL Java_com_zenlator_libquran_Cache1_setBasePath1(JNIEnv *env, jclass c, jstring path, jobject activity) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&lock);
    if (strcmp(p, base)) {
        snprintf(base, sizeof base, "%s", p);
        unload_tables();
        unload_text();
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT void JNICALL Java_com_zenlator_libquran_Cache1_setScript1(JNIEnv *env, jclass c, jstring script) {
    const char *s = (*env)->GetStringUTFChars(env, script, NULL);
    pthread_mutex_lock(&lock);
    if (strcmp(s, chosen)) {
        snprintf(chosen, sizeof chosen, "%s", s);
        unload_text();
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, script, s);
}
