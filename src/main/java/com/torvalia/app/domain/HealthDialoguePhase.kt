/*
 * Names the dialogue phases; some of them require a question, save ids or a failure reason.
 */
package com.torvalia.app.domain

enum class HealthDialoguePhase {
    INTERPRETING,
    AWAITING_CLARIFICATION,
    AWAITING_REVIEW,
    SAVING,
    COMPLETED,
    CANCELLED,
    FAILED,
}
