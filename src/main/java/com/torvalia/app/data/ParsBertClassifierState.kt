/*
 * Classifier lifecycle states: Unavailable, Loading, Ready naming the model, labels and execution
 * provider, or Failed with a code, message and optional previous model version.
 */
package com.torvalia.app.data

sealed interface ParsBertClassifierState {
    object Unavailable : ParsBertClassifierState

    object Loading : ParsBertClassifierState

    data class Ready(
        val modelVersion: String,
        val labelsVersion: String,
        val executionProvider: String,
    ) : ParsBertClassifierState

    data class Failed(
        val code: String,
        val message: String,
        val previousModelVersion: String? = null,
    ) : ParsBertClassifierState
}
