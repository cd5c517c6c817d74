/*
 * Suspending boundary that maps normalized text to an IntentPrediction, or null.
 */
package com.torvalia.app.data

interface LocalAiIntentClassifier {
    suspend fun classifyOrNull(normalizedText: String): IntentPrediction?
}
