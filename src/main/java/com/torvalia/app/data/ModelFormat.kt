/*
 * Enumerates the two model file formats a manifest can declare.
 */
package com.torvalia.app.data

enum class ModelFormat {
    ONNX,
    ORT,
}
