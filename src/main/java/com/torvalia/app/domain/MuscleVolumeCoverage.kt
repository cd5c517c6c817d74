/*
 * Tallies logged sets by category. excludedSetCount adds the unknown-exercise, no-volume-profile
 * and invalid counts, but not the duplicate or ended-early counts.
 */
package com.torvalia.app.domain

data class MuscleVolumeCoverage(
    val uniqueLoggedSetCount: Int,
    val mappedSetCount: Int,
    val unknownExerciseSetCount: Int,
    val noVolumeProfileSetCount: Int,
    val invalidSetCount: Int,
    val duplicateSetCount: Int,
    val endedEarlyMappedSetCount: Int,
) {
    val excludedSetCount: Int
        get() = unknownExerciseSetCount + noVolumeProfileSetCount + invalidSetCount
}
