/*
 * Names the five routes, from a rule answer to server fallback.
 */
package com.torvalia.app.data

enum class LocalAiRoute {
    RULE_ANSWER,
    MODEL_ANSWER,
    DETERMINISTIC_CALCULATION,
    CLARIFICATION,
    SERVER_FALLBACK
}
