/*
 * Records which report sections the user chose to share. Photos count as chosen once any id is
 * selected, and hasAnySelection must be true for CoachShareFormatter.build to accept the
 * selection.
 */
package com.torvalia.app.domain

data class CoachShareSelection(
    val includeBodyWeight: Boolean = false,
    val includeMeasurements: Boolean = false,
    val includeNutrition: Boolean = false,
    val includeWorkoutWeek: Boolean = false,
    val selectedPhotoIds: Set<String> = emptySet()
) {
    val includePhotos: Boolean get() = selectedPhotoIds.isNotEmpty()
    val hasAnySelection: Boolean get() = includeBodyWeight || includeMeasurements ||
        includeNutrition || includeWorkoutWeek || includePhotos
}
