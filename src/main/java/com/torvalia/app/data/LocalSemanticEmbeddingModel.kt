package com.torvalia.app.data

/**
 * Turns normalized text into a vector comparable with a semantic index built by the same model
 * id, version and dimension.
 */
interface LocalSemanticEmbeddingModel {
    val modelId: String
    val modelVersion: String
    val dimension: Int

    suspend fun embed(normalizedText: String): FloatArray
}
