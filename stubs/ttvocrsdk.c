/*
 * Stand-in for libttvocrsdk, the native OCR engine, which can't be had here. Its activation is a
 * licence check with no key: every code is refused, so the engine is never created and no
 * recognition gives a result. Only the functions that the app calls are bound.
 */
#include <jni.h>
#include <stdio.h>
#include <unistd.h>

#define ERROR_NOT_ACTIVATED (-1)

JNIEXPORT jint JNICALL Java_com_dormebex_ocr_TTVOCRSdk_SetActivation(JNIEnv *env, jobject sdk, jstring code) {
    return ERROR_NOT_ACTIVATED;
}

JNIEXPORT jint JNICALL Java_com_dormebex_ocr_TTVOCRSdk_Create(JNIEnv *env, jobject sdk) {
    return ERROR_NOT_ACTIVATED;
}

/* This machine's id, from its host id. */
JNIEXPORT jstring JNICALL Java_com_dormebex_ocr_TTVOCRSdk_GetCurrentHWID(JNIEnv *env, jobject sdk) {
    char id[32];
    snprintf(id, sizeof id, "%08lX", (unsigned long) gethostid() & 0xFFFFFFFFUL);
    return (*env)->NewStringUTF(env, id);
}

/* The engine is not created, so there is no result. */
JNIEXPORT jstring JNICALL Java_com_dormebex_ocr_TTVOCRSdk_Recognition(JNIEnv *env, jobject sdk, jobject bmp) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_dormebex_ocr_TTVOCRSdk_CreditRecognition(JNIEnv *env, jobject sdk, jobject bmp) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_dormebex_ocr_TTVOCRSdk_BarcodeRecognition(JNIEnv *env, jobject sdk, jobject bmp) {
    return NULL;
}
