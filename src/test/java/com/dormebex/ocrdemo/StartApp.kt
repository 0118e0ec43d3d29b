package com.dormebex.ocrdemo

import android.graphics.Bitmap
import android.os.Looper
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: does the host's part (a back camera, CAMERA granted, the launcher
 * activity from the manifest, one preview frame) and saves the screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        prepareDevice(grantCamera = true)
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<MainActivity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        sendFrame(activity)
        val file = File("target/main-screen.png")
        file.outputStream().use { render(activity.window.decorView).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Main screen saved to ${file.absolutePath}")
    }
}
