// Stand-in of MediaPipe tasks-vision (a pose model that no registry here serves), with only the
// members the app calls. See PoseLandmarker.kt for where its landmarks come from.
package com.google.mediapipe.tasks.components.containers

import java.util.Optional

class NormalizedLandmark(private val x: Float, private val y: Float, private val z: Float, private val visibility: Float) {
    fun x() = x
    fun y() = y
    fun z() = z
    fun visibility(): Optional<Float> = Optional.of(visibility)
}

class Landmark(private val x: Float, private val y: Float, private val z: Float) {
    fun x() = x
    fun y() = y
    fun z() = z
}
