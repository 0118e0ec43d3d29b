package com.dormebex.ocrdemo

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Camera
import android.os.Looper
import android.view.View
import com.dormebex.ocr.TTVOCRSdk
import io.fotoapparat.Fotoapparat
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

/** Does the device's part: a back camera at orientation 90, and CAMERA granted or not. */
fun prepareDevice(grantCamera: Boolean) {
    val info = Camera.CameraInfo()
    info.facing = Camera.CameraInfo.CAMERA_FACING_BACK
    info.orientation = 90
    ShadowCamera.addCameraInfo(0, info)
    if (grantCamera) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
}

/** Puts an engine into TTVOCRSdk's singleton, or null to let the app create the real one. */
fun installEngine(engine: TTVOCRSdk?) {
    val field = TTVOCRSdk::class.java.getDeclaredField("instance")
    field.isAccessible = true
    field.set(null, engine)
}

/** The camera that MainActivity's Fotoapparat opened, or null. */
fun openedCamera(activity: MainActivity): Camera? {
    val fotoapparat = MainActivity::class.java.getDeclaredField("fotoapparat")
        .apply { isAccessible = true }.get(activity)
    return Fotoapparat::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(fotoapparat) as Camera?
}

/** Hands one NV21 frame to the opened camera's preview callback and runs what it posted. */
fun sendFrame(activity: MainActivity, frame: ByteArray = ByteArray(1280 * 720 * 3 / 2)) {
    shadowOf(openedCamera(activity)).invokePreviewCallback(frame)
    shadowOf(Looper.getMainLooper()).idle()
}

fun render(view: View): Bitmap {
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    return bitmap
}

/** Behind the licence check: an engine whose recognitions return a prepared result. */
class FakeEngine(context: Context) : TTVOCRSdk(context) {
    var result: String? = null
    val calls = ArrayList<String>()
    var lastBitmap: Bitmap? = null

    private fun recognise(mode: String, bmp: Bitmap?): String? {
        calls.add(mode)
        lastBitmap = bmp
        return result
    }

    override fun Recognition(bmp: Bitmap?) = recognise("document", bmp)
    override fun CreditRecognition(bmp: Bitmap?) = recognise("card", bmp)
    override fun BarcodeRecognition(bmp: Bitmap?) = recognise("barcode", bmp)
}
