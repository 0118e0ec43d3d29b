// Stand-in for the Fotoapparat camera library, which no registry here serves: only the members
// that the app calls.
package io.fotoapparat.view

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

/** The view that shows the camera's preview: the camera's preview display is set to its surface. */
class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SurfaceView(context, attrs)
