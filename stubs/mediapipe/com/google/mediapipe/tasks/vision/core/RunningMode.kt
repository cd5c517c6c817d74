// Stand-in of MediaPipe tasks-vision (a pose model that no registry here serves), with only the
// members the app calls. See PoseLandmarker.kt for where its landmarks come from.
package com.google.mediapipe.tasks.vision.core

enum class RunningMode { IMAGE, VIDEO, LIVE_STREAM }
