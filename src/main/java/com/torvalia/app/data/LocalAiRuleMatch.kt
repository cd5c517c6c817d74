/*
 * Records one rule hit: an intent id, confidences within 0..1 with the second not above the first,
 * and required entity keys. Invalid values fail at construction.
 */
package com.torvalia.app.data

data class LocalAiRuleMatch(
    val intentId: String,
    val confidence: Float = 1f,
    val secondBestConfidence: Float = 0f,
    val requiredEntities: Set<String> = emptySet(),
) {
    init {
        require(intentId.isNotBlank()) { "intentId must not be blank" }
        require(confidence.isFinite() && confidence in 0f..1f)
        require(secondBestConfidence.isFinite() && secondBestConfidence in 0f..1f)
        require(secondBestConfidence <= confidence)
        require(requiredEntities.all(String::isNotBlank))
    }
}
