/*
 * Optional extra names per language, and every list defaults to empty, unlike MuscleNameVariants.
 */
package com.torvalia.app.model

data class MuscleNameAliases(
    val persian: List<String> = emptyList(),
    val english: List<String> = emptyList(),
    val latin: List<String> = emptyList(),
)
