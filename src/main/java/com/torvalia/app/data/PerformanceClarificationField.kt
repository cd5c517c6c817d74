/*
 * Names the inputs that a clarification outcome can report as missing.
 */
package com.torvalia.app.data

enum class PerformanceClarificationField {
    WORKOUT_HISTORY,
    NUTRITION_HISTORY,
    TRAINING_PLAN,
    PERIOD,
}
