/*
 * Outcomes of the input gate: acceptance or one rejection cause.
 */
package com.torvalia.app.data

enum class LocalAiInputGateReason {
    ACCEPT,
    INPUT_TOO_LONG,
    UNSUPPORTED_LANGUAGE,
    CONFLICTING_CLAUSES,
    MEANINGLESS_TEXT,
}
