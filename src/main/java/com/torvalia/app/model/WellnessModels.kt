/*
 * Argument checks that throw IllegalArgumentException: optional macro amounts must be finite and
 * within zero to a ceiling, and optional minimum, target and maximum values must not decrease.
 */
package com.torvalia.app.model

private const val MAX_CALORIES_KCAL = 20_000
private const val MAX_MACRO_GRAMS = 2_000.0

internal fun requireValidMacro(value: Double?, maximum: Double = MAX_MACRO_GRAMS) {
    require(value == null || (value.isFinite() && value in 0.0..maximum))
}

@JvmName("requireValidMacroOf")
internal fun Double?.requireValidMacro(maximum: Double = MAX_MACRO_GRAMS) = requireValidMacro(this, maximum)

internal fun <T : Comparable<T>> T?.requireOrdered(
    target: T?,
    maximum: T?,
) {
    val minimum = this
    require(minimum == null || target == null || minimum <= target)
    require(target == null || maximum == null || target <= maximum)
    // This check is needed when the target is null: minimum 5, target null, maximum 3 fails only
    // here.
    require(minimum == null || maximum == null || minimum <= maximum)
}
