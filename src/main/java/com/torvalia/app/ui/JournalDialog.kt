/*
 * Enumerates nine journal dialog kinds, from body weight through sharing.
 */
package com.torvalia.app.ui

enum class JournalDialog {
    BODY_WEIGHT,
    MEASUREMENTS,
    NUTRITION,
    CARDIO,
    AI_NUTRITION,
    TARGETS,
    PHOTO,
    COACH_SHARE,
    SHARING,
}
