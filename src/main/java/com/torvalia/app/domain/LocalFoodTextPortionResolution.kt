/*
 * Models the three results of matching free text to a local food: a food with its resolved
 * portion, a list of candidates with a Persian question, or an unsupported case.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.LocalFood

sealed interface LocalFoodTextPortionResolution {
    data class Resolved(
        val food: LocalFood,
        val portion: LocalFoodPortionResolution,
    ) : LocalFoodTextPortionResolution

    data class Clarification(
        val candidates: List<LocalFood>,
        val questionFa: String,
    ) : LocalFoodTextPortionResolution

    data class Unsupported(
        val questionFa: String,
    ) : LocalFoodTextPortionResolution
}
