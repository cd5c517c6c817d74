/*
 * Pairs each progression decision with a lowercase wire string and parses that string back.
 */
package com.torvalia.app.domain

enum class AiWorkoutProgressionDecision(val wireValue: String) {
    REPEAT("repeat"),
    REDUCE("reduce"),
    PROGRESS("progress");

    companion object {
        /**
         * Needs an exact, case-sensitive wireValue match, so "Repeat" throws
         * IllegalArgumentException.
         */
        fun fromWire(value: String): AiWorkoutProgressionDecision =
            entries.firstOrNull { it.wireValue == value } ?: throw IllegalArgumentException("decision")
    }
}
