/*
 * Robolectric tests for MainActivity's camera flow. launch installs an engine into the SDK
 * singleton, where null lets the app create the real one. It also sets up a back camera, with or
 * without CAMERA, and builds the activity. sendFrame pushes NV21 frames through the opened
 * camera's preview callback. The tests check the permission request, the preview size, frame
 * rotation and release on stop. They also check the score threshold, the green overlay rectangle,
 * the start of ResultActivity and the skipping of frames after an accepted result.
 */
package com.dormebex.ocrdemo

import android.Manifest
import android.graphics.Color
import android.os.Looper
import android.widget.Spinner
import com.dormebex.ocr.TTVOCRSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Document position in upright-bitmap coordinates, 720 wide by 1280 tall, which the overlay
     * test scales to the view's size.
     */
    private val documentAt = """"position":{"left":72,"top":128,"right":360,"bottom":640}"""

    /**
     * A result the app accepts: score 90 is above the 80 that the next test shows is refused.
     */
    private val accepted = """{$documentAt,"score":90,"ocr":{"name":"A"}}"""

    private fun launch(engine: TTVOCRSdk?, grantCamera: Boolean = true): ActivityController<MainActivity> {
        installEngine(engine)
        prepareDevice(grantCamera)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    private fun overlayIsBlank(activity: MainActivity): Boolean {
        val overlay = render(activity.findViewById(R.id.rectanglesView))
        val pixels = IntArray(overlay.width * overlay.height)
        overlay.getPixels(pixels, 0, overlay.width, 0, 0, overlay.width, overlay.height)
        // An ARGB pixel of 0 is fully transparent, so all zeros means nothing was stroked.
        return pixels.all { it == 0 }
    }

    @Test
    fun asksForCameraAndStartsItOnceGranted() {
        val controller = launch(null, grantCamera = false)
        val activity = controller.get()
        val spinner = activity.findViewById<Spinner>(R.id.spinner)
        assertEquals(listOf("Document", "Bank card", "Barcode"),
            (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() })
        assertEquals(Manifest.permission.CAMERA,
            shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertNull(openedCamera(activity))

        // Denied: coming back to the screen does not ask again.
        val asked = shadowOf(activity).lastRequestedPermission
        controller.pause().resume()
        assertSame(asked, shadowOf(activity).lastRequestedPermission)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        controller.pause().resume()
        // Once CAMERA is granted, the next resume opens the camera and starts its preview.
        assertTrue(shadowOf(openedCamera(activity)).isPreviewing)
    }

    @Test
    fun previewsBackCameraAndHandsUprightFramesToEngine() {
        val engine = FakeEngine(RuntimeEnvironment.getApplication())
        val controller = launch(engine)
        val activity = controller.get()
        val camera = openedCamera(activity)!!
        assertEquals(1280, camera.parameters.previewSize.width)
        assertEquals(720, camera.parameters.previewSize.height)
        assertNotNull(shadowOf(camera).previewDisplay)

        // Top half light, bottom half dark: turned clockwise by 90, the light half lies on the right.
        val frame = ByteArray(1280 * 720 * 3 / 2) { i -> if (i < 1280 * 360) 235.toByte() else if (i < 1280 * 720) 16 else 128.toByte() }
        // The Y plane is 1280*720 bytes: the first 1280*360 are light (235) and the rest dark
        // (16). The trailing half-size block of 128 is neutral chroma, so the bitmap comes out
        // pure white and black.
        sendFrame(activity, frame)
        val bitmap = engine.lastBitmap!!
        assertEquals(720, bitmap.width)
        assertEquals(1280, bitmap.height)
        assertEquals(Color.WHITE, bitmap.getPixel(700, 640))
        assertEquals(Color.BLACK, bitmap.getPixel(20, 640))

        controller.pause().stop()
        assertFalse(shadowOf(camera).isPreviewing)
        assertTrue(shadowOf(camera).isReleased)
    }

    @Test
    fun refusedActivationGivesNoResult() {
        val activity = launch(null).get()
        val sdk = TTVOCRSdk.GetIDSdk()
        // With no engine installed, the app created the real SDK. Non-zero returns from
        // SetActivation and Create are taken as refusal, and after that a frame neither starts an
        // activity nor draws anything.
        assertTrue(sdk.SetActivation("any code") != 0)
        assertTrue(sdk.Create() != 0)
        sendFrame(activity)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(overlayIsBlank(activity))
    }

    @Test
    fun documentAboveScore80DrawsItsRectangleAndOpensResult() {
        val engine = FakeEngine(RuntimeEnvironment.getApplication())
        val activity = launch(engine).get()
        engine.result = """{$documentAt,"score":80,"ocr":{"name":"A"}}"""
        sendFrame(activity)
        assertNull(shadowOf(activity).nextStartedActivity)

        engine.result = accepted
        sendFrame(activity)
        val overlayView = activity.findViewById<FaceRectView>(R.id.rectanglesView)
        val overlay = render(overlayView)
        // Coordinates are scaled by view size over 720x1280 and rounded as FaceRectTransformer
        // does, so left and the vertical midpoint fall on the stroked left edge.
        val left = Math.round(72f * overlayView.width / 720)
        val top = Math.round(128f * overlayView.height / 1280)
        val bottom = Math.round(640f * overlayView.height / 1280)
        assertEquals(Color.GREEN, overlay.getPixel(left, (top + bottom) / 2))
        // Points 10 pixels inside and below the rectangle must be transparent, since the 4-pixel
        // outline is stroked, not filled.
        assertEquals(0, overlay.getPixel(left + 10, (top + bottom) / 2))
        assertEquals(0, overlay.getPixel(left, bottom + 10))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, started.component!!.className)
        assertEquals(accepted, MainActivity.g_result_string)
    }

    @Test
    fun skipsFramesAfterAcceptedResultUntilModeChanges() {
        val engine = FakeEngine(RuntimeEnvironment.getApplication())
        val activity = launch(engine).get()
        engine.result = accepted
        sendFrame(activity)
        shadowOf(activity).nextStartedActivity
        sendFrame(activity)
        // The second frame never reached the engine: after an accepted result, frames are skipped
        // and the overlay stays blank.
        assertEquals(listOf("document"), engine.calls)
        assertTrue(overlayIsBlank(activity))

        // Selecting the second item, Bank card, resumes recognition, and the next frame goes to
        // CreditRecognition, logged as card.
        activity.findViewById<Spinner>(R.id.spinner).setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()
        sendFrame(activity)
        assertEquals(listOf("document", "card"), engine.calls)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
