/*
 * Holds the outcome of a local calculation, and its init checks reject any combination of fields
 * that do not fit together.
 */
package com.torvalia.app.data

data class LocalAiCalculationResult(
    val completed: Boolean,
    val answerText: String? = null,
    val clarificationQuestion: String? = null,
    val performanceResult: PerformanceCalculationResult? = null,
    val serverRequired: Boolean = false,
    val serverReason: LocalAiRouteReason? = null,
) {
    init {
        // A null text is allowed, but a text that is present must not be blank.
        require(answerText == null || answerText.isNotBlank()) { "answerText must be blank or non-blank" }
        require(clarificationQuestion == null || clarificationQuestion.isNotBlank()) {
            "clarificationQuestion must be blank or non-blank"
        }
        // A completed result needs answer text, while an incomplete one may carry a clarification
        // question or a server reason instead.
        require(!completed || !answerText.isNullOrBlank()) { "completed calculations must contain answerText" }
        require(!serverRequired || serverReason != null) { "server-required calculations must contain serverReason" }
        // A result can finish locally or defer to the server, but not both.
        require(!(completed && serverRequired)) { "completed calculations cannot require server" }
    }
}
