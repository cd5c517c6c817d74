// Stand-in of MediaPipe tasks-vision (a pose model that no registry here serves), with only the
// members the app calls. See PoseLandmarker.kt for where its landmarks come from.
package com.google.mediapipe.framework.image

import android.graphics.Bitmap

class MPImage internal constructor(val width: Int, val height: Int)

class BitmapImageBuilder(private val bitmap: Bitmap) {
    fun build(): MPImage = MPImage(bitmap.width, bitmap.height)
}
