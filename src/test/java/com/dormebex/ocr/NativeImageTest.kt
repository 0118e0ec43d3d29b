/*
 * Robolectric tests for the image helpers and the SDK singleton. They convert a white bitmap to
 * I420 and turn an NV21 frame into a bitmap rotated by 90. They also check that CreateSDK returns
 * one shared instance.
 */
package com.dormebex.ocr

import android.graphics.Bitmap
import android.graphics.Color
import com.dormebex.imageutil.TTVYuv
import com.dormebex.ocrdemo.installEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NativeImageTest {
    @Test
    fun bitmapToI420GivesTheColoursYuvValues() {
        val white = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        white.eraseColor(Color.WHITE)
        val i420 = TTVYuv.bitmapToI420(white).map { it.toInt() and 0xFF }
        // The expected bytes are 16 Y values of 235 for the 4x4 pixels, then 4 U and 4 V values of
        // 128 for the 2x2 chroma planes: video-range white.
        assertEquals(List(16) { 235 } + List(8) { 128 }, i420)
    }

    @Test
    fun yuvToBitmapTurnsTheFrameClockwise() {
        // 4x2 frame: top row light, light, dark, dark; bottom row dark; grey chroma.
        val frame = byteArrayOf(235.toByte(), 235.toByte(), 16, 16, 16, 16, 16, 16, 128.toByte(), 128.toByte(), 128.toByte(), 128.toByte())
        val bitmap = TTVOCRSdk.yuvToBitmap(frame, 4, 2, 4, 2, 90, false)
        assertEquals(2, bitmap.width)
        assertEquals(4, bitmap.height)
        val column = { x: Int -> (0 until 4).map { bitmap.getPixel(x, it) } }
        // Turned clockwise, the frame's top row becomes the rightmost column, x = 1, so its light,
        // light, dark, dark order reads from top to bottom.
        assertEquals(listOf(Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK), column(1))
        assertEquals(List(4) { Color.BLACK }, column(0))
    }

    @Test
    fun createSdkKeepsOneInstance() {
        installEngine(null)
        val sdk = TTVOCRSdk.CreateSDK(RuntimeEnvironment.getApplication())
        assertSame(sdk, TTVOCRSdk.CreateSDK(RuntimeEnvironment.getApplication()))
        assertSame(sdk, TTVOCRSdk.GetIDSdk())
    }
}
