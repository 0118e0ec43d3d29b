// Stand-in for the Fotoapparat camera library, which no registry here serves: only the members
// that the app calls.
package io.fotoapparat.preview

import io.fotoapparat.parameter.Resolution

/**
 * One preview frame in NV21. rotation is (display rotation - sensor orientation + 360) % 360:
 * turning the frame clockwise by 360 - rotation makes it upright.
 */
class Frame(val size: Resolution, val image: ByteArray, val rotation: Int)
