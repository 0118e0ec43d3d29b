// Stand-in for the Fotoapparat camera library, which no registry here serves: only the members
// that the app calls.
package io.fotoapparat.parameter

data class Resolution(val width: Int, val height: Int)
