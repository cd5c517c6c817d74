/*
 * Lists adherence statuses, each with a short display label.
 */
package com.torvalia.app.domain

enum class WeeklyAdherenceStatus(val shortLabel: String) {
    REST("Rest"),
    UPCOMING("Plan"),
    DUE_TODAY("Today"),
    MISSED("Missed"),
    ENDED_EARLY("Part"),
    COMPLETED("Done"),
    COMPLETED_EARLY("Early"),
    COMPLETED_LATE("Late"),
    /**
     * Both extra statuses share the label Extra, so the label alone cannot identify a status.
     */
    EXTRA_COMPLETED("Extra"),
    EXTRA_ENDED_EARLY("Extra"),
}
