/*
 * Hook that adjusts ONNX Runtime session options, such as execution providers.
 */
package com.torvalia.app.data

import ai.onnxruntime.OrtSession

fun interface ParsBertExecutionProviderConfigurator {
    fun configure(options: OrtSession.SessionOptions)
}
