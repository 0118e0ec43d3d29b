// Stand-in for the Fotoapparat camera library, which no registry here serves: only the members
// that the app calls. It drives the device's camera through android.hardware.Camera.
package io.fotoapparat

import android.content.Context
import android.hardware.Camera
import android.view.WindowManager
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.preview.Frame
import io.fotoapparat.selector.LensPositionSelector
import io.fotoapparat.view.CameraView

class Fotoapparat private constructor(
    private val context: Context,
    private val cameraView: CameraView?,
    private val lensPosition: LensPositionSelector,
    private val frameProcessor: ((Frame) -> Unit)?,
    private val previewResolution: (Iterable<Resolution>) -> Resolution
) {
    private var camera: Camera? = null

    /**
     * Opens the camera that the lens selector picks (none matching: nothing opens), previews it in
     * the CameraView at the selected size and hands each preview frame to the frame processor.
     */
    fun start() {
        // Runs synchronously on the calling thread in this stub, unlike Fotoapparat, which opens
        // the camera on its own background thread.
        val infos = (0 until Camera.getNumberOfCameras()).map { id ->
            Camera.CameraInfo().also { Camera.getCameraInfo(id, it) }
        }
        val cameraId = lensPosition(infos) ?: return
        val opened = Camera.open(cameraId)
        val parameters = opened.parameters
        val sizes = parameters.supportedPreviewSizes.orEmpty().map { Resolution(it.width, it.height) }
        val size = previewResolution(sizes)
        parameters.setPreviewSize(size.width, size.height)
        opened.parameters = parameters
        cameraView?.let { opened.setPreviewDisplay(it.holder) }
        val displayDegrees =
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation * 90
        val rotation = (displayDegrees - infos[cameraId].orientation + 360) % 360
        opened.setPreviewCallback { data, _ -> frameProcessor?.invoke(Frame(size, data, rotation)) }
        opened.startPreview()
        camera = opened
    }

    fun stop() {
        val opened = camera ?: return
        camera = null
        opened.setPreviewCallback(null)
        opened.stopPreview()
        opened.release()
    }

    class Builder internal constructor(private val context: Context) {
        private var cameraView: CameraView? = null
        /**
         * No selector given: nothing opens here, unlike Fotoapparat, which defaults to back,
         * front, then external cameras.
         */
        private var lensPosition: LensPositionSelector = { null }
        private var frameProcessor: ((Frame) -> Unit)? = null
        /**
         * First listed size here, unlike Fotoapparat's default of the highest resolution.
         */
        private var previewResolution: (Iterable<Resolution>) -> Resolution = { it.first() }

        fun into(view: CameraView) = apply { cameraView = view }

        fun lensPosition(selector: LensPositionSelector) = apply { lensPosition = selector }

        fun frameProcessor(processor: (Frame) -> Unit) = apply { frameProcessor = processor }

        fun previewResolution(selector: (Iterable<Resolution>) -> Resolution) =
            apply { previewResolution = selector }

        fun build() = Fotoapparat(context, cameraView, lensPosition, frameProcessor, previewResolution)
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = Builder(context)
    }
}
