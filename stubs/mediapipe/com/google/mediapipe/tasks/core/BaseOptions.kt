// Stand-in of MediaPipe tasks-vision (a pose model that no registry here serves), with only the
// members the app calls. See PoseLandmarker.kt for where its landmarks come from.
package com.google.mediapipe.tasks.core

import java.nio.ByteBuffer

class BaseOptions private constructor(val modelAssetPath: String?, val modelAssetBuffer: ByteBuffer?) {
    class Builder {
        private var path: String? = null
        private var buffer: ByteBuffer? = null
        fun setModelAssetPath(value: String) = apply { path = value }
        fun setModelAssetBuffer(value: ByteBuffer) = apply { buffer = value }
        fun build() = BaseOptions(path, buffer)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
