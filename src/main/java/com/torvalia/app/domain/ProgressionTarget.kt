/*
 * Gives a next weight in kilograms, rep and set counts, and a load increment in kilograms.
 */
package com.torvalia.app.domain

data class ProgressionTarget(
    val nextWeightKg: Double,
    val nextReps: Int,
    val nextSets: Int,
    val loadIncrementKg: Double,
)
