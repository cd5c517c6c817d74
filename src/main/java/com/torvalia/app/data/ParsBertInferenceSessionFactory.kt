/*
 * Builds an inference session for an installed model and runtime configuration, possibly throwing
 * OrtException.
 */
package com.torvalia.app.data

import ai.onnxruntime.OrtException

interface ParsBertInferenceSessionFactory {
    @Throws(OrtException::class)
    fun create(
        model: InstalledLocalModel,
        configuration: ParsBertOnnxRuntimeConfig,
    ): ParsBertInferenceSession
}
