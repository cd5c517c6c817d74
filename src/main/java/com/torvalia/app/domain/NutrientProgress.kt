/*
 * Compares consumed against a target: raw ratio, ratio clamped to 0..1, and amount left.
 */
package com.torvalia.app.domain

data class NutrientProgress(val consumed: Double, val target: Double) {
    val fractionOfTarget: Double get() = consumed / target
    val boundedFractionOfTarget: Double get() = fractionOfTarget.coerceIn(0.0, 1.0)
    val remaining: Double get() = target - consumed
}
