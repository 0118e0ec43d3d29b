/*
 * Wraps the ttvocrsdk native library behind one shared instance that holds the application
 * context. It also converts NV21 frames into ARGB_8888 bitmaps, which the native recognition
 * methods take as input. CreateSDK must run before GetIDSdk returns anything but null.
 */
package com.dormebex.ocr;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import com.dormebex.imageutil.TTVYuv;

import java.nio.ByteBuffer;

public class TTVOCRSdk extends ContextWrapper{
    static{
        System.loadLibrary("ttvocrsdk");
    }

    public native String Recognition(Bitmap bmp);
    public native String MRZRecognition(Bitmap bmp);
    public native String BarcodeRecognition(Bitmap bmp);
    public native String CreditRecognition(Bitmap bmp);

    public native int Create();
    public native int Reset(boolean manual);
    public native int SetActivation(String code);
    public native String GetCurrentHWID();
    private static TTVOCRSdk instance = null;
    public static TTVOCRSdk GetIDSdk(){
        return instance;
    }
    /**
     * Only the first call builds the instance, and it uses the application context rather than the
     * one passed in; later calls return that same instance and ignore their argument.
     */
    public static TTVOCRSdk CreateSDK(Context baseContext){
        if(instance == null)
            instance = new TTVOCRSdk(baseContext.getApplicationContext());
        return instance;
    }

    public static synchronized Bitmap yuvToBitmap(byte[] yuv, int width, int height, int dst_width, int dst_height, int rotation, boolean offsetY){
        byte[] argb = new byte[dst_width * dst_height * 4];
        TTVYuv.yuvNV21ToARGB(yuv, width, height, argb, dst_width, dst_height, 3, rotation, offsetY);
        // For 90 or 270 the bitmap takes swapped dimensions, so 640x480 becomes 480x640; the pixel
        // count does not change, so the same 1228800-byte array fills either shape.
        if(rotation == 90 || rotation == 270) {
            Bitmap bitmap = Bitmap.createBitmap(dst_height, dst_width, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(argb));
            return bitmap;
        }
        Bitmap bitmap = Bitmap.createBitmap(dst_width, dst_height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(argb));
        return bitmap;
    }

    public TTVOCRSdk(Context baseContext) {
        super(baseContext);
    }
}
