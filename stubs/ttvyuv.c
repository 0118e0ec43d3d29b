/*
 * Stand-in for libttvyuv, the app's native image-conversion library, which can't be had here.
 * Only the two functions that the app calls are bound; the work is handed on to Debian's libyuv.
 */
#include <jni.h>
#include <stdlib.h>
#include <libyuv.h>

/*
 * NV21 frame -> scaled to dst_width x dst_height -> turned clockwise by rotation % 360 -> 4 bytes a
 * pixel, R, G, B, A in memory (libyuv's ABGR), as Bitmap.copyPixelsFromBuffer reads ARGB_8888.
 * The app passes RGBFormat 3 for that order, the only one it uses. offsetY has no effect here.
 */
JNIEXPORT void JNICALL Java_com_dormebex_imageutil_TTVYuv_yuvNV21ToARGB(
        JNIEnv *env, jclass cls, jbyteArray src, jint width, jint height, jbyteArray argb,
        jint dst_width, jint dst_height, jint rgb_format, jint rotation, jboolean offset_y) {
    int src_size = width * height, dst_size = dst_width * dst_height;
    int src_half = (width + 1) / 2, dst_half = (dst_width + 1) / 2;
    int degrees = rotation % 360;
    int out_width = (degrees == 90 || degrees == 270) ? dst_height : dst_width;
    int out_half = (out_width + 1) / 2;
    uint8_t *i420 = malloc(src_size * 3 / 2 + dst_size * 3);
    uint8_t *scaled = i420 + src_size * 3 / 2, *turned = scaled + dst_size * 3 / 2;
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, argb, NULL);

    NV21ToI420((uint8_t *) in, width, (uint8_t *) in + src_size, width,
               i420, width, i420 + src_size, src_half, i420 + src_size * 5 / 4, src_half,
               width, height);
    I420Scale(i420, width, i420 + src_size, src_half, i420 + src_size * 5 / 4, src_half, width, height,
              scaled, dst_width, scaled + dst_size, dst_half, scaled + dst_size * 5 / 4, dst_half,
              dst_width, dst_height, kFilterBilinear);
    I420Rotate(scaled, dst_width, scaled + dst_size, dst_half, scaled + dst_size * 5 / 4, dst_half,
               turned, out_width, turned + dst_size, out_half, turned + dst_size * 5 / 4, out_half,
               dst_width, dst_height, (enum RotationMode) degrees);
    I420ToABGR(turned, out_width, turned + dst_size, out_half, turned + dst_size * 5 / 4, out_half,
               (uint8_t *) out, out_width * 4, out_width, dst_size / out_width);

    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, argb, out, 0);
    free(i420);
}

JNIEXPORT void JNICALL Java_com_dormebex_imageutil_TTVYuv_ABGRToI420(
        JNIEnv *env, jclass cls, jbyteArray src_frame, jint src_stride_frame, jint width, jint height,
        jbyteArray dst_y, jint dst_stride_y, jbyteArray dst_u, jint dst_stride_u,
        jbyteArray dst_v, jint dst_stride_v) {
    jbyte *src = (*env)->GetByteArrayElements(env, src_frame, NULL);
    jbyte *y = (*env)->GetByteArrayElements(env, dst_y, NULL);
    jbyte *u = (*env)->GetByteArrayElements(env, dst_u, NULL);
    jbyte *v = (*env)->GetByteArrayElements(env, dst_v, NULL);
    ABGRToI420((uint8_t *) src, src_stride_frame, (uint8_t *) y, dst_stride_y,
               (uint8_t *) u, dst_stride_u, (uint8_t *) v, dst_stride_v, width, height);
    (*env)->ReleaseByteArrayElements(env, src_frame, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst_y, y, 0);
    (*env)->ReleaseByteArrayElements(env, dst_u, u, 0);
    (*env)->ReleaseByteArrayElements(env, dst_v, v, 0);
}
