/*
 * One labelled evaluation case pairing input text with its expected intent and safety flag.
 */
package com.torvalia.app.data

data class LocalAiEvaluationExample(
    val id: String,
    val text: String,
    val expectedIntent: String,
    val safetySensitive: Boolean = false,
) {
    /**
     * A blank id, text or intent throws IllegalArgumentException.
     */
    init {
        require(id.isNotBlank()) { "evaluation example id must not be blank" }
        require(text.isNotBlank()) { "evaluation example text must not be blank" }
        require(expectedIntent.isNotBlank()) { "evaluation intent must not be blank" }
    }
}
