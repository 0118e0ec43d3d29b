/*
 * Declares native frame-conversion entry points from the ttvyuv library, plus one Java helper that
 * turns a Bitmap into a single planar buffer. Each native method writes into a destination array
 * that the caller has already allocated. Some take explicit strides, while others take only width
 * and height. bitmapToI420 shows the usual pattern: copy the pixels out, call a native converter
 * into separate plane arrays, then pack the planes end to end.
 */
package com.dormebex.imageutil;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class TTVYuv {

    static{

        // Runs once when the class is initialized; if the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and none of the native methods here can
        // be used.
        System.loadLibrary("ttvyuv");
    }


    public static native void yuvYUY2ToI420(byte[] src_yuy2, int width, int height, byte[] dst_i420);

    public static native void yuvUYVYToI420(byte[] src_uyvy, int width, int height, byte[] dst_i420);

    public static native void yuvScaleI420(
            byte[] src, int width, int height, byte[] dst, int dst_width, int dst_height, int use_filter);

    public static native void yuvNV12ToI420(
            byte[] src, int width, int height, byte[] dst_i420);

    public static native void yuvRotateI420(
            byte[] src, int width,int height, byte[] dst_i420, int rotation);

    // Convert NV21 format YUV and rotate to destination buffer.
    public static native void yuvNV21ToI420AndRotate(
            byte[] src, int width, int height, byte[] dst_i420, int rotation);

    /**
     * This signature places rotation before RGBFormat, while yuvNV21ToARGB below places it after,
     * so callers moving between the two must reorder those arguments.
     */
    public static native void yuvNV21ToRGB24AndARGB(
            byte[] src, int width, int height, byte[] rgb, byte[] argb, int dst_width, int dst_height, int rotation, int RGBFormat, boolean offsetY);

    /**
     * TTVOCRSdk.yuvToBitmap calls this with RGBFormat 3 and an argb array of dst_width *
     * dst_height * 4 bytes, then wraps the result in an ARGB_8888 bitmap.
     */
    public static native void yuvNV21ToARGB(
            byte[] src, int width, int height, byte[] argb, int dst_width, int dst_height,  int RGBFormat, int rotation, boolean offsetY);

    public static native void yuvRGB24ToI420(
            byte[] src, int width, int height, byte[] dst_i420);

    public static native void yuvRGB24ToARGB(
            byte[] src_rgb24, int src_stride_rgb24, int width, int height,
            byte[] dst_argb);

    /**
     * Writes to three separate plane arrays, each with its own stride, rather than one packed
     * buffer; bitmapToI420 passes width for the first plane and (width + 1) / 2 for the other two.
     */
    public static native void ABGRToI420(byte[] src_frame, int src_stride_frame, int width, int height,
                                         byte[] dst_y, int dst_stride_y, byte[] dst_u, int dst_stride_u,
                                         byte[] dst_v, int dst_stride_v);

    public static native void yuvI420ToRGB24(
            byte[] src, int width, int height, byte[] dst_rgb24);

    public static native void yuvI420ToRGB565(
            byte[] src, int width, int height, byte[] dst_rgb565);

    public static native void yuvI420ToRGB565Android(
            byte[] src, int width, int height, byte[] dst_rgb565);

    public static native void yuvI420ToNv12(
            byte[] src, int width, int height, byte[] dst_nv12);

    public static native void yuvI420ToYV12(
            byte[] src_i420, int src_stride_i420, int width, int height,
            byte[] dst_yv12);

    public static native void yuvYV12ToI420(
            byte[] src_yv12, int width, int height,
            byte[] dst_i420);

    public static native void yuvI420ToYUY2(
            byte[] src_i420, int src_stride_i420, int width, int height,
            byte[] dst_yuy2);

    public static native void yuvI420ToUYVY(
            byte[] src_i420, int src_stride_i420, int width, int height,
            byte[] dst_uyvy);
    public static native void yuvI420ToARGB(
            byte[] src_i420, int src_stride_i420, int width, int height,
            byte[] dst_argb);
    public static native void yuvI420ToARGB1555(
            byte[] src_i420, int src_stride_i420, int width, int height,
            byte[] dst_argb);

    public static native void yuvI420ToARGB4444(
            byte[] src_i420, int src_stride_i420, int width, int height,
            byte[] dst_argb);

    public static native void yuvI420ToRGBAIPhone(
            byte[] src_i420, int src_stride_i420, int width, int height,
            byte[] dst_rgba);

    public static native void yuvI420ToRGBAMac(
            byte[] src_i420, int src_stride_i420, int width, int height,
            byte[] dst_rgba);

    public static native void yuvI420ToARGBMac(
            byte[] src_i420, int src_stride_i420, int width, int height,
            byte[] dst_argb);

    public static native void yuvNV12ToRGB565(
            byte[] src_nv12, int width, int height,
            byte[] dst_rgb565);

    public static native void yuvARGBMacToI420(
            byte[] src_argb, int width, int height,
            byte[] dst_i420);

    public static native void yuvI420Copy(
            byte[] src_i420, int src_stride_i420, int width, int height,
            byte[] dst_i420);

    public static native void yuvCompress(
            final byte[] src, int width, int height,final byte[] out, int outWidth, int outHeight, int quality, int ftype, boolean usebrightness);

    public static native void yuvNV12ToI420AndRotate(  byte[] src, int width, int height, byte[] dst_i420, int rotation);

    // Mirror an I420 frame.
    @Deprecated
    public static native void yuvMirrorI420(
            byte[] src_i420, int src_width, int src_height,
            byte[] dst_i420);

    public static native void yuvMirrorI420UpDown(
            byte[] src_i420, int src_width, int src_height,
            byte[] dst_i420);

    public static native void yuvMirrorI420LeftRight(
            byte[] src_i420, int src_width, int src_height,
            byte[] dst_i420);

    // Crop I420 frame to specified rectangle
    public static native void yuvCropI420(
            byte[] src_i420,  int src_width, int src_height,
            byte[] dst_i420, int left, int top, int new_width, int new_height );

    public static native void yuvI420ToNV21(
            byte[] src_i420,   int width, int height,
            byte[] dst_nv21);

    public static native void yuvNV21ToI420(
            byte[] src_nv21,   int width, int height,
            byte[] dst_i420);

    /**
     * Returns a new array of w * h * 3 / 2 bytes, laid out as a full-size plane followed by two
     * quarter-size planes.
     */
    public static byte[] bitmapToI420(Bitmap bitmap){
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // The buffer is sized from getByteCount and filled from position zero, and array() returns
        // its backing array, so imageBytes holds the pixel rows as the bitmap stores them.
        ByteBuffer buf = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buf);
        byte[] imageBytes = buf.array();

        // For a 640x480 bitmap the three planes are 307200, 76800 and 76800 bytes.
        byte[] i420_y = new byte[w * h];
        byte[] i420_u = new byte[w * h / 4];
        byte[] i420_v = new byte[w * h / 4];

        // The source stride of width * 4 treats each pixel as four bytes, so the bitmap must use a
        // four-byte-per-pixel config such as ARGB_8888.
        ABGRToI420(imageBytes,bitmap.getWidth() * 4, bitmap.getWidth(), bitmap.getHeight(),
                i420_y, bitmap.getWidth(),
                i420_u, (bitmap.getWidth() + 1) / 2,
                i420_v, (bitmap.getWidth() + 1) / 2);

        // Packing puts the first plane at offset 0, the second at w * h and the third at w * h * 5
        // / 4; for 640x480 these offsets are 0, 307200 and 384000, which fill exactly 460800
        // bytes.
        byte[] res = new byte[w * h * 3 / 2];
        System.arraycopy(i420_y, 0, res, 0, w * h);
        System.arraycopy(i420_u, 0, res, w * h, w * h / 4);
        System.arraycopy(i420_v, 0, res, w * h * 5/4, w * h / 4);

        return res;
    }

}
