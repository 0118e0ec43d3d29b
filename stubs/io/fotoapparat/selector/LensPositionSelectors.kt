// Stand-in for the Fotoapparat camera library, which no registry here serves: only the members
// that the app calls.
package io.fotoapparat.selector

import android.hardware.Camera

/** Picks the id of one camera, by its index in the list, or null when none matches. */
typealias LensPositionSelector = (List<Camera.CameraInfo>) -> Int?

/** Selects the first camera that faces back. */
fun back(): LensPositionSelector =
    { infos -> infos.indexOfFirst { it.facing == Camera.CameraInfo.CAMERA_FACING_BACK }.takeIf { it >= 0 } }
