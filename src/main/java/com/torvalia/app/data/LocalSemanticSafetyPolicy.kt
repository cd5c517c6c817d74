/*
 * As a fun interface, it lets a lambda supply the allow check.
 */
package com.torvalia.app.data

fun interface LocalSemanticSafetyPolicy {
    fun allows(
        normalizedText: String,
        prediction: IntentPrediction,
        answerPack: LocalAnswerPack,
    ): Boolean
}
