/*
 * Marks where a prediction came from, and PARSBERT_LOCAL triggers extra version checks in
 * IntentPrediction.
 */
package com.torvalia.app.data

enum class IntentSource {
    RULE,
    PARSBERT_LOCAL,
    SERVER,
}
