/*
 * Maps every muscle group to a range of recovery days. The init check makes sure the getValue
 * lookups never miss a muscle, and maximumDays supplies the upper bound that intensity uses to
 * scale its fade.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.MuscleGroup

object MuscleRecoveryCatalog {
    /**
     * The ranges are inclusive day counts, and only their last value is read by maximumDays.
     */
    val rangesByMuscle: Map<MuscleGroup, IntRange> = mapOf(
        MuscleGroup.NECK to 2..3,
        MuscleGroup.CHEST to 2..5,
        MuscleGroup.SHOULDERS to 2..5,
        MuscleGroup.REAR_DELTS to 2..5,
        MuscleGroup.ROTATOR_CUFF to 3..5,

        MuscleGroup.TRAPS to 2..5,
        MuscleGroup.RHOMBOIDS to 2..5,
        MuscleGroup.TRICEPS to 2..5,
        MuscleGroup.BICEPS to 2..4,
        MuscleGroup.BRACHIALIS to 2..4,
        MuscleGroup.FOREARMS to 1..3,
        MuscleGroup.UPPER_BACK to 2..5,
        MuscleGroup.LATS to 2..5,
        MuscleGroup.LOWER_BACK to 3..7,
        MuscleGroup.RECTUS_ABDOMINIS to 1..3,
        MuscleGroup.QUADRICEPS to 3..7,
        MuscleGroup.HIP_FLEXORS to 2..5,
        MuscleGroup.ADDUCTORS to 2..5,
        MuscleGroup.HAMSTRINGS to 3..7,
        MuscleGroup.GLUTES to 3..7,
        MuscleGroup.GLUTE_MEDIUS to 2..5,
        MuscleGroup.CALVES to 2..4,
        MuscleGroup.SOLEUS to 2..4,
        MuscleGroup.TIBIALIS_ANTERIOR to 2..4,
        MuscleGroup.CORE to 1..3,
        MuscleGroup.OBLIQUES to 1..3,
    )

    init {
        // The check runs when the object is first accessed and throws IllegalStateException unless
        // the keys are exactly all MuscleGroup entries.
        check(rangesByMuscle.keys == MuscleGroup.entries.toSet()) {
            "Every analytics muscle must have a recovery range"
        }
    }

    /**
     * For example, LOWER_BACK with 3..7 gives 7.
     */
    fun maximumDays(muscle: MuscleGroup): Int =
        rangesByMuscle.getValue(muscle).last

    fun rangeFor(muscle: MuscleGroup): IntRange =
        rangesByMuscle.getValue(muscle)
}
