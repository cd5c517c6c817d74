/*
 * Names two share steps; SELECT comes before REVIEW in ordinal order.
 */
package com.torvalia.app.ui

internal enum class CoachShareStep {
    SELECT,
    REVIEW,
}
