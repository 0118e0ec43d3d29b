/*
 * Runs a live camera preview that passes each frame to an OCR engine, outlines the detected region
 * over the preview and opens a result screen once a read is accepted. onCreate builds the
 * Fotoapparat camera with SampleFrameProcessor and creates the native SDK. Each frame is turned
 * into a bitmap, sent to the recognizer chosen by the spinner position, and its JSON is parsed;
 * the outcome goes to mHandler as messages. Message 0 redraws the rectangle, and message 1 stores
 * the result in the companion object and starts ResultActivity. processEnd and retryCount are
 * shared by the frame path and the lifecycle and spinner callbacks, and ressetMode clears them so
 * scanning can start again.
 */
package com.dormebex.ocrdemo

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.dormebex.ocr.TTVOCRSdk

import io.fotoapparat.Fotoapparat
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.preview.Frame
import io.fotoapparat.selector.back
import io.fotoapparat.view.CameraView

import java.io.File

import org.json.JSONObject

class MainActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener {
    private val TAG = "MainActivity"
    private val APP_NAME = "TTVOCR"
    private lateinit var context: Context
    private lateinit var nativeWrapper: TTVOCRSdk
    private lateinit var cameraView: CameraView
    private lateinit var fotoapparat: Fotoapparat
    private var hasPermission: Boolean = false
    private val permissionsDelegate = PermissionsDelegate(this)
    private lateinit var rectanglesView: FaceRectView
    private var appCtx: Context? = null
    private var faceRectTransformer: FaceRectTransformer? = null
    /**
     * Set once a result has been accepted and sent; while it is true, frames only clear the
     * overlay and are not recognized.
     */
    private var processEnd = false

    /**
     * Counts frames whose "mrz" object reports mrzValid 0; it is cleared by ressetMode.
     */
    private var retryCount = 0

    private lateinit var resultView: TextView
    private lateinit var spinnerMode: Spinner
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so these
     * branches run there; the frame processor reaches the views only through these messages.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    // An empty list still goes through clear and add, so a null rectangle removes
                    // the previous box.
                    val showList = ArrayList<FaceRectView.DrawInfo>()
                    if (msg.obj != null) {
                        // faceRectTransformer is set here because a non-null rectangle is posted
                        // only after adjustPreview has returned true.
                        var rectangle = faceRectTransformer!!.adjustRect(msg.obj as Rect)

                        showList.add(
                            FaceRectView.DrawInfo(
                                rectangle, 0, 0,
                                1, Color.GREEN, null
                            )
                        )
                    }
                    rectanglesView.clearFaceInfo()
                    rectanglesView.addFaceInfo(showList)
                }
                1 -> {
                    if (msg.obj != null) {
                        // The string reaches the next screen through the companion field, not
                        // through an intent extra.
                        g_result_string = msg.obj as String
                        val intent = Intent(context, ResultActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Being lateinit, reading this before the first message 1 throws
         * UninitializedPropertyAccessException.
         */
        lateinit var g_result_string: String
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        appCtx = applicationContext
        context = this
        cameraView = findViewById(R.id.camera_view)
        rectanglesView = findViewById(R.id.rectanglesView)
        resultView = findViewById(R.id.resultView)

        spinnerMode = findViewById(R.id.spinner)
        spinnerMode.onItemSelectedListener = this
        // Spinner positions 0, 1 and 2 choose Recognition, CreditRecognition and
        // BarcodeRecognition in the frame processor.
        val adapter = ArrayAdapter.createFromResource(context,
            R.array.engine_mode_arrays, android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerMode.adapter = adapter

        hasPermission = permissionsDelegate.hasPermissions()
        if (hasPermission) {
            cameraView.visibility = View.VISIBLE
        } else {
            permissionsDelegate.requestPermissions()
        }

        // The 1280x720 preview size matches the frame size that adjustPreview assumes, so changing
        // one means changing the other.
        fotoapparat = Fotoapparat.with(context)
            .into(cameraView)
            .lensPosition(back())
            .frameProcessor(SampleFrameProcessor())
            .previewResolution({ Resolution(1280, 720) })
            .build()

        val modelPath = File(filesDir.absolutePath, APP_NAME)
        val sdcardPath =
            File(getExternalFilesDir(null)?.absolutePath, APP_NAME)

        // The SDK is created, activated and then initialized in this order; each result is only
        // logged.
        nativeWrapper = TTVOCRSdk.CreateSDK(context)

        val hwid = nativeWrapper.GetCurrentHWID()
        Log.e("ddd", "hwid: $hwid")

        val res = nativeWrapper.SetActivation("")
        Log.e("ddd", "set activation: $res")

        val result = nativeWrapper.Create()
        Log.e("ddd", "create: $result")
    }

    override fun onStart() {
        super.onStart()

        // Without permission the camera is started from onResume once the permission has been
        // granted.
        if (hasPermission) {
            fotoapparat.start()
        }
    }

    override fun onStop() {
        super.onStop()

        if (hasPermission) {
            // An exception thrown by the camera library while stopping is printed instead of
            // ending the activity.
            try {
                fotoapparat.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Called from onResume and onItemSelected, so returning from the result screen or switching
     * modes restarts recognition.
     */
    fun ressetMode() {
        processEnd = false
        retryCount = 0
    }

    override fun onResume() {
        super.onResume()

        ressetMode()

        // This branch runs the first time a granted permission is seen after launch: it shows the
        // preview and starts the camera.
        if (permissionsDelegate.hasPermissions() && !hasPermission) {
            hasPermission = true
            cameraView.visibility = View.VISIBLE
            fotoapparat.start()
        } else {
            permissionsDelegate.requestPermissions()
        }
    }

    /**
     * Builds the transformer lazily on the first frame after cameraView has been measured; it
     * returns false while measuredWidth is still 0, so early frames draw no box, and returns true
     * from then on.
     */
    fun adjustPreview(): Boolean {
        if (null == faceRectTransformer) {
            val rgbFrameSize = Size(1280, 720)
            if (cameraView.measuredWidth == 0) {
                return false
            }
            val lp: ViewGroup.LayoutParams? =
                adjustPreviewViewSize(
                    cameraView,
                    cameraView,
                    rectanglesView,
                    rgbFrameSize,
                    90,
                    1.0f
                )

            // The frame size is passed height first (720, then 1280), to match the 90 degree
            // orientation, and the view size comes from the layout params set by
            // adjustPreviewViewSize.
            faceRectTransformer = FaceRectTransformer(
                rgbFrameSize.height,
                rgbFrameSize.width,
                lp!!.width,
                lp.height,
                0,
                1,
                false,
                false,
                false
            )
        }
        return true
    }

    /**
     * Copies the preview's measured size into both its own layout params and the overlay's, so
     * both cover the same area, and returns the preview's params.
     */
    private fun adjustPreviewViewSize(
        rgbPreview: View?,
        previewView: View,
        faceRectView: FaceRectView,
        previewSize: Size,
        displayOrientation: Int,
        scale: Float
    ): ViewGroup.LayoutParams? {
        val previewViewLp = previewView.layoutParams
        val rawWidth = previewView.measuredWidth
        val rawHeight = previewView.measuredHeight
        previewViewLp.width = rawWidth
        previewViewLp.height = rawHeight
        val faceViewLp = faceRectView.layoutParams
        faceViewLp.width = rawWidth
        faceViewLp.height = rawHeight
        return previewViewLp
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
        ressetMode()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }

    /**
     * Fotoapparat calls invoke once for each preview frame.
     */
    inner class SampleFrameProcessor : (Frame) -> Unit {
        override fun invoke(frame: Frame) {
            if (processEnd) {
                sendMessage(0, null)
                return
            }
            // The rotation argument is 360 minus the frame rotation: a frame rotation of 90 gives
            // 270, and 0 gives 360.
            val bitmap = TTVOCRSdk.yuvToBitmap(
                frame.image,
                frame.size.width,
                frame.size.height,
                frame.size.width,
                frame.size.height,
                360 - frame.rotation,
                false
            )
            // Spinner positions other than 0 to 2 leave the result null, so such a frame only
            // updates the overlay.
            var result: String?
            if (spinnerMode.selectedItemPosition == 0) {
                result = nativeWrapper.Recognition(bitmap)
            } else if (spinnerMode.selectedItemPosition == 1) {
                result = nativeWrapper.CreditRecognition(bitmap)
            } else if (spinnerMode.selectedItemPosition == 2) {
                result = nativeWrapper.BarcodeRecognition(bitmap)
            } else {
                result = null
            }

            // The defaults mean "not found"; if they stay unchanged the acceptance test below
            // fails.
            var score = 0
            var retry = -1
            var mrzValid = -1
            var position: Rect? = null

            if (result != null) {
                try {
                    // Keys are read in order, so a missing or non-Int "score" leaves position set
                    // but score at 0; the exception is printed and the result itself stays
                    // non-null.
                    val json = JSONObject(result)
                    val jPosition = json.get("position") as JSONObject
                    val left = jPosition.get("left") as Int
                    val top = jPosition.get("top") as Int
                    val right = jPosition.get("right") as Int
                    val bottom = jPosition.get("bottom") as Int
                    position = Rect(left, top, right, bottom)
                    score = json.get("score") as Int
                    if (spinnerMode.selectedItemPosition == 1) {
                        // A card result without a card number is dropped
                        try {
                            val jOcr = json.get("ocr") as JSONObject
                            val cardNumber = jOcr.get("cardNumber") as String
                            if (cardNumber == "") {
                                result = null
                            }
                        } catch (e: Exception) {
                            result = null
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // In card mode the result may have been set to null just above, which skips both
                // checks.
                if (result != null) {
                    try {
                        val jMrz = JSONObject(result).get("mrz") as JSONObject
                        // Any Int read here, even 0, moves mrzValid off -1 and so satisfies the
                        // second half of the acceptance test.
                        mrzValid = jMrz.get("mrzValid") as Int
                        if (mrzValid == 0) {
                            retryCount += 1
                        }
                    } catch (e: Exception) {
                        mrzValid = -1
                        e.printStackTrace()
                    }
                    // The result counts only when it holds an "ocr" object
                    try {
                        val jOcr = JSONObject(result).get("ocr") as JSONObject
                        retry = 0
                    } catch (e: Exception) {
                        e.printStackTrace()
                        retry = -1
                    }
                }
            }
            // The overlay is refreshed on every recognized frame; a null position clears the box.
            if (adjustPreview()) {
                sendMessage(0, position)
            }
            if (result != null) {
                if (spinnerMode.selectedItemPosition == 0 || spinnerMode.selectedItemPosition == 1 || spinnerMode.selectedItemPosition == 2) {
                    // A result is accepted only when the score exceeds 80 and either "ocr" or
                    // "mrz" parsed. Score 85 with mrzValid 0 and no "ocr" passes; score 80 never
                    // does. After acceptance, processEnd stops recognition until ressetMode runs.
                    if (score > 80 && (retry == 0 || mrzValid != -1)) {
                        sendMessage(1, result)
                        processEnd = true
                    }
                } else {
                    sendMessage(1, result)
                }
            }
        }

        /**
         * Each call builds a new Message, and the handler processes them in the order they were
         * sent.
         */
        private fun sendMessage(w: Int, o: Any?) {
            val msg = Message()
            msg.what = w
            msg.obj = o
            mHandler.sendMessage(msg)
        }
    }
}
