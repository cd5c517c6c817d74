/*
 * Shared validation helpers that model init checks, such as those in FoodPlanGenerationMetadata,
 * call.
 */
package com.torvalia.app.model

import kotlin.math.abs

/**
 * Ids start with a lowercase letter and run 3 to 64 characters, so "ab" fails; nutrient keys allow
 * 2 to 64.
 */
private val SAFE_ID_PATTERN = Regex("""[a-z][a-z0-9_]{2,63}""")
private val SAFE_NUTRIENT_KEY_PATTERN = Regex("""[a-z][a-z0-9_]{1,63}""")

internal fun isSafeId(value: String): Boolean = value.matches(SAFE_ID_PATTERN)

/**
 * Day ids are further capped at 32 characters.
 */
internal fun isSafeDayId(value: String): Boolean = value.length <= 32 && value.matches(SAFE_ID_PATTERN)

internal fun isSafeTag(value: String): Boolean = value.isNotBlank() && value.length <= 40 && value.none(Char::isWhitespace)

internal fun isSafeNutrient(entry: Map.Entry<String, Double>): Boolean {
    // The abs check rejects NaN and infinities, and the sign check rejects negatives.
    return entry.key.matches(SAFE_NUTRIENT_KEY_PATTERN) && abs(entry.value).isFinite() && entry.value >= 0.0
}

internal fun requireNutrient(value: Double, maximum: Double) {
    require(value.isFinite() && value in 0.0..maximum)
}
