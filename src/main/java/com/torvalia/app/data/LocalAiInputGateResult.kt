/*
 * Gate outcome plus clarification question, where ACCEPT must carry none and every rejection a
 * non-blank one.
 */
package com.torvalia.app.data

data class LocalAiInputGateResult(
    val reason: LocalAiInputGateReason,
    val question: String? = null,
) {
    init {
        require((reason == LocalAiInputGateReason.ACCEPT) == question.isNullOrBlank()) {
            "only rejected input needs a clarification question"
        }
    }
}
