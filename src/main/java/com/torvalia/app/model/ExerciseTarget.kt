/*
 * Ties a broad muscle group to its role in an exercise. When a profile id is given, construction
 * fails with IllegalArgumentException unless that profile's broad group equals muscle.
 */
package com.torvalia.app.model

data class ExerciseTarget(
    val muscle: MuscleGroup,
    val role: ExerciseTargetRole,
    val muscleProfileId: String? = null,
) {
    init {
        muscleProfileId?.let { profileId ->
            val profile = MuscleWikiCatalog.profile(profileId)
            require(profile.hierarchy.broadGroup == muscle) {
                "Profile $profileId does not belong to broad group ${muscle.name}"
            }
        }
    }
}
