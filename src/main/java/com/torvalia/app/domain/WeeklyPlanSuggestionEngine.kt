/*
 * Builds a suggested WeeklyProgram from a FitnessProfile: suggest sorts the training days, asks
 * templatesFor for the goal's list of routines and hands them to the days round-robin.
 * templatesFor sends profiles with GYM to gymTemplatesFor. For all other profiles it swaps
 * equipment-dependent slots between weighted and bodyweight exercises using the hasFreeWeights and
 * hasPressEquipment flags. Experience-scaled set and rep counts come from four lookup functions,
 * and routine turns each (exercise, sets, reps) triple into RoutineItems. The object holds no
 * state, so each result depends only on the profile passed in.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.AvailableEquipment
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.FitnessGoal
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.TrainingExperience
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.resolvedEquipment

/**
 * Suggests a weekly routine layout from simple fitness profile signals.
 *
 * Each chosen training day, in day order, gets the next template for the profile's goal,
 * cycling through the templates when there are more days than templates.
 */
object WeeklyPlanSuggestionEngine {

    /**
     * Returns an empty WeeklyProgram when trainingDays is empty. The modulo never divides by zero
     * because every template branch returns two or three routines. Example: a STRENGTH profile has
     * two templates, so sorted days d1, d2, d3 get templates 0, 1, 0.
     */
    fun suggest(profile: FitnessProfile): WeeklyProgram {
        val widePlan = templatesFor(profile)
        // Sorting makes the day-to-template pairing independent of the order in which the profile
        // stores its days.
        val chosen = profile.trainingDays.sorted()
        // The result of withRoutine replaces week on each step, so the returned value carries
        // every assignment made in the loop.
        var week = WeeklyProgram()
        chosen.forEachIndexed { index, day ->
            week = week.withRoutine(day, widePlan[index % widePlan.size])
        }
        return week
    }

    /**
     * Returns one inner list per template day for the profile's goal. A profile containing GYM is
     * handled entirely by gymTemplatesFor, and every other profile gets the templates below, where
     * only the slot variables change with equipment.
     */
    private fun templatesFor(profile: FitnessProfile): List<List<RoutineItem>> {
        // This check reads equipment directly, while hasFreeWeights and hasPressEquipment read
        // resolvedEquipment(equipment).
        if (AvailableEquipment.GYM in profile.equipment) {
            return gymTemplatesFor(profile)
        }
        val hasFree = profile.hasFreeWeights
        // hasPressEquipment is true whenever hasFreeWeights is, so free weights always give
        // CHEST_PRESS for pushCore. A bench or machine alone gives CHEST_PRESS while the other
        // three slots stay bodyweight.
        val hasBenchOrMachine = profile.hasPressEquipment

        // Without free weights or press equipment, fall back to bodyweight moves.
        val pushCore = if (hasBenchOrMachine) ExerciseType.CHEST_PRESS else ExerciseType.PUSH_UP
        val shoulder = if (hasFree) ExerciseType.SHOULDER_PRESS else ExerciseType.PUSH_UP
        val arm = if (hasFree) ExerciseType.BICEP_CURL else ExerciseType.GLUTE_BRIDGE
        // With no listed equipment the four slots resolve to PUSH_UP, PUSH_UP, GLUTE_BRIDGE and
        // PLANK_HOLD, so the second MUSCLE_GAIN day becomes HIP_HINGE, PUSH_UP, GLUTE_BRIDGE.
        val lateral = if (hasFree) ExerciseType.LATERAL_RAISE else ExerciseType.PLANK_HOLD

        val exp = profile.experience
        val goal = profile.goal

        // The when has no else branch, so adding a FitnessGoal value stops the build until both
        // this function and gymTemplatesFor handle it.
        return when (goal) {
            FitnessGoal.MUSCLE_GAIN -> listOf(
                routine(
                    Triple(ExerciseType.SQUAT, hypertrophySets(exp), 10),
                    Triple(pushCore, 3, 10),
                    Triple(lateral, 3, 12),
                ),
                routine(
                    Triple(ExerciseType.HIP_HINGE, 3, 10),
                    Triple(shoulder, 3, 10),
                    Triple(arm, 3, 12),
                ),
                routine(
                    Triple(ExerciseType.GLUTE_BRIDGE, 3, 12),
                    Triple(pushCore, 3, 10),
                    Triple(ExerciseType.CALF_RAISE, 3, 15),
                ),
            )
            // Only the main lifts scale with experience here, through weightGainSets; for example,
            // INTERMEDIATE gives SQUAT 4 sets of 8.
            FitnessGoal.WEIGHT_GAIN -> listOf(
                routine(
                    Triple(ExerciseType.SQUAT, weightGainSets(exp), 8),
                    Triple(pushCore, weightGainSets(exp), 8),
                    Triple(ExerciseType.GLUTE_BRIDGE, 3, 12),
                ),
                routine(
                    Triple(ExerciseType.HIP_HINGE, weightGainSets(exp), 8),
                    Triple(shoulder, 3, 8),
                    Triple(arm, 3, 10),
                ),
                routine(
                    Triple(ExerciseType.GLUTE_BRIDGE, 4, 10),
                    Triple(pushCore, 4, 8),
                    Triple(ExerciseType.CALF_RAISE, 3, 12),
                ),
            )
            // With only two templates, a three-day week repeats the first day. The main lifts use
            // strengthSets, so PRO gives 6 sets of 5.
            FitnessGoal.STRENGTH -> listOf(
                routine(
                    Triple(ExerciseType.SQUAT, strengthSets(exp), 5),
                    Triple(pushCore, strengthSets(exp), 5),
                    Triple(ExerciseType.GLUTE_BRIDGE, 3, 8),
                ),
                routine(
                    Triple(ExerciseType.HIP_HINGE, strengthSets(exp), 5),
                    Triple(shoulder, 4, 6),
                    Triple(ExerciseType.CALF_RAISE, 3, 10),
                ),
            )
            // The first day always uses PUSH_UP and the third uses pushCore, so press equipment
            // changes only the third day. Its reps still come from bodyweightPushReps even when
            // pushCore is CHEST_PRESS.
            FitnessGoal.WEIGHT_LOSS -> listOf(
                routine(
                    Triple(ExerciseType.JUMPING_JACK, 3, 20),
                    Triple(ExerciseType.SQUAT, 3, 15),
                    Triple(ExerciseType.PUSH_UP, 3, bodyweightPushReps(exp)),
                ),
                routine(
                    Triple(ExerciseType.HIP_HINGE, 3, 12),
                    Triple(ExerciseType.GLUTE_BRIDGE, 3, 15),
                    Triple(ExerciseType.CALF_RAISE, 3, 18),
                ),
                routine(
                    Triple(ExerciseType.JUMPING_JACK, 3, 20),
                    Triple(pushCore, 3, bodyweightPushReps(exp)),
                    Triple(ExerciseType.SQUAT, 3, 15),
                ),
            )
            // Experience changes only the PUSH_UP reps on the first day, while the third day uses
            // the equipment slots at a fixed 3 sets of 10.
            FitnessGoal.FITNESS -> listOf(
                routine(
                    Triple(ExerciseType.SQUAT, 3, 12),
                    Triple(ExerciseType.PUSH_UP, 3, bodyweightPushReps(exp)),
                    Triple(ExerciseType.JUMPING_JACK, 3, 16),
                ),
                routine(
                    Triple(ExerciseType.HIP_HINGE, 3, 10),
                    Triple(ExerciseType.GLUTE_BRIDGE, 3, 12),
                    Triple(ExerciseType.CALF_RAISE, 3, 15),
                ),
                routine(
                    Triple(pushCore, 3, 10),
                    Triple(shoulder, 3, 10),
                    Triple(ExerciseType.JUMPING_JACK, 3, 16),
                ),
            )
            // Ignores both experience and equipment, using a fixed two sets per movement.
            FitnessGoal.MOBILITY -> listOf(
                routine(
                    Triple(ExerciseType.HIP_HINGE, 2, 8),
                    Triple(ExerciseType.GLUTE_BRIDGE, 2, 10),
                    Triple(ExerciseType.CALF_RAISE, 2, 12),
                ),
                routine(
                    Triple(ExerciseType.SQUAT, 2, 8),
                    Triple(ExerciseType.HIP_HINGE, 2, 8),
                    Triple(ExerciseType.GLUTE_BRIDGE, 2, 10),
                ),
            )
        }
    }

    /**
     * Gym profiles get fixed exercises with no equipment substitution. Experience scales sets only
     * through the two counts computed up front, which are read by some goals and not others.
     */
    private fun gymTemplatesFor(profile: FitnessProfile): List<List<RoutineItem>> {
        val exp = profile.experience
        val goal = profile.goal
        val hypertrophy = hypertrophySets(exp)
        val strength = strengthSets(exp)

        return when (goal) {
            // The third template has four movements, unlike every other template. DEADLIFT stays
            // at 3 sets of 6 at every level, while ADVANCED gives BENCH_PRESS 4 sets of 8.
            FitnessGoal.MUSCLE_GAIN -> listOf(
                routine(
                    Triple(ExerciseType.BENCH_PRESS, hypertrophy, 8),
                    Triple(ExerciseType.LAT_PULLDOWN, hypertrophy, 10),
                    Triple(ExerciseType.LEG_PRESS, hypertrophy, 10),
                ),
                routine(
                    Triple(ExerciseType.DEADLIFT, 3, 6),
                    Triple(ExerciseType.INCLINE_DUMBBELL_PRESS, hypertrophy, 10),
                    Triple(ExerciseType.SEATED_CABLE_ROW, hypertrophy, 10),
                ),
                routine(
                    Triple(ExerciseType.LEG_CURL, hypertrophy, 12),
                    Triple(ExerciseType.LEG_EXTENSION, hypertrophy, 12),
                    Triple(ExerciseType.DIPS, hypertrophy, 10),
                    Triple(ExerciseType.FACE_PULL, hypertrophy, 12),
                ),
            )
            // Scales with hypertrophySets rather than weightGainSets, so INTERMEDIATE gets 3 sets
            // here but 4 in the non-gym WEIGHT_GAIN templates.
            FitnessGoal.WEIGHT_GAIN -> listOf(
                routine(
                    Triple(ExerciseType.LEG_PRESS, hypertrophy, 8),
                    Triple(ExerciseType.BENCH_PRESS, hypertrophy, 8),
                    Triple(ExerciseType.SEATED_CABLE_ROW, hypertrophy, 10),
                ),
                routine(
                    Triple(ExerciseType.DEADLIFT, 3, 6),
                    Triple(ExerciseType.INCLINE_DUMBBELL_PRESS, hypertrophy, 8),
                    Triple(ExerciseType.LAT_PULLDOWN, hypertrophy, 10),
                ),
                routine(
                    Triple(ExerciseType.LEG_CURL, 3, 12),
                    Triple(ExerciseType.LEG_EXTENSION, 3, 12),
                    Triple(ExerciseType.DUMBBELL_FLY, 3, 12),
                ),
            )
            // Only the first day scales, through strengthSets, and the second day is fixed at four
            // sets.
            FitnessGoal.STRENGTH -> listOf(
                routine(
                    Triple(ExerciseType.DEADLIFT, strength, 5),
                    Triple(ExerciseType.BENCH_PRESS, strength, 5),
                    Triple(ExerciseType.LEG_PRESS, strength, 6),
                ),
                routine(
                    Triple(ExerciseType.LAT_PULLDOWN, 4, 6),
                    Triple(ExerciseType.INCLINE_DUMBBELL_PRESS, 4, 6),
                    Triple(ExerciseType.SEATED_CABLE_ROW, 4, 8),
                ),
            )
            // Volumes here are fixed, so experience has no effect on gym weight-loss days.
            FitnessGoal.WEIGHT_LOSS -> listOf(
                routine(
                    Triple(ExerciseType.LEG_PRESS, 3, 12),
                    Triple(ExerciseType.LAT_PULLDOWN, 3, 12),
                    Triple(ExerciseType.SEATED_CABLE_ROW, 3, 12),
                ),
                routine(
                    Triple(ExerciseType.LEG_EXTENSION, 3, 15),
                    Triple(ExerciseType.LEG_CURL, 3, 15),
                    Triple(ExerciseType.DIPS, 3, 10),
                ),
                routine(
                    Triple(ExerciseType.BENCH_PRESS, 3, 10),
                    Triple(ExerciseType.DUMBBELL_FLY, 3, 12),
                    Triple(ExerciseType.FACE_PULL, 3, 15),
                ),
            )
            FitnessGoal.FITNESS -> listOf(
                routine(
                    Triple(ExerciseType.LEG_PRESS, 3, 10),
                    Triple(ExerciseType.BENCH_PRESS, 3, 10),
                    Triple(ExerciseType.LAT_PULLDOWN, 3, 10),
                ),
                routine(
                    Triple(ExerciseType.LEG_CURL, 3, 12),
                    Triple(ExerciseType.SEATED_CABLE_ROW, 3, 12),
                    Triple(ExerciseType.DIPS, 3, 10),
                ),
            )
            FitnessGoal.MOBILITY -> listOf(
                routine(
                    Triple(ExerciseType.LEG_EXTENSION, 2, 12),
                    Triple(ExerciseType.LEG_CURL, 2, 12),
                    Triple(ExerciseType.SEATED_CABLE_ROW, 2, 10),
                ),
                routine(
                    Triple(ExerciseType.LEG_PRESS, 2, 10),
                    Triple(ExerciseType.FACE_PULL, 2, 12),
                    Triple(ExerciseType.DUMBBELL_FLY, 2, 10),
                ),
            )
        }
    }

    /**
     * Destructures each Triple as (type, sets, reps) and passes the values by name, because the
     * constructor call lists reps before sets. Triple(SQUAT, 4, 10) becomes 4 sets of 10 reps, and
     * movement order is kept.
     */
    private fun routine(vararg movements: Triple<ExerciseType, Int, Int>): List<RoutineItem> =
        movements.map { (type, sets, reps) -> RoutineItem(exercise = type, reps = reps, sets = sets) }

    /**
     * BEGINNER and INTERMEDIATE share 3 sets, so hypertrophy volume rises only from ADVANCED on.
     */
    private fun hypertrophySets(exp: TrainingExperience): Int = when (exp) {
        TrainingExperience.BEGINNER -> 3
        TrainingExperience.INTERMEDIATE -> 3
        TrainingExperience.ADVANCED -> 4
        TrainingExperience.PRO -> 5
    }

    /**
     * Ranges from 3 to 5 sets, and INTERMEDIATE already reaches 4, one level earlier than
     * hypertrophySets.
     */
    private fun weightGainSets(exp: TrainingExperience): Int = when (exp) {
        TrainingExperience.BEGINNER -> 3
        TrainingExperience.INTERMEDIATE -> 4
        TrainingExperience.ADVANCED -> 4
        TrainingExperience.PRO -> 5
    }

    /**
     * Rises one set per level, from 3 for BEGINNER to 6 for PRO.
     */
    private fun strengthSets(exp: TrainingExperience): Int = when (exp) {
        TrainingExperience.BEGINNER -> 3
        TrainingExperience.INTERMEDIATE -> 4
        TrainingExperience.ADVANCED -> 5
        TrainingExperience.PRO -> 6
    }

    /**
     * Returns reps, not sets, for the push slot in the non-gym WEIGHT_LOSS and FITNESS templates.
     */
    private fun bodyweightPushReps(exp: TrainingExperience): Int = when (exp) {
        TrainingExperience.BEGINNER -> 6
        TrainingExperience.INTERMEDIATE -> 10
        TrainingExperience.ADVANCED -> 15
        TrainingExperience.PRO -> 20
    }

    /**
     * Visible only inside this object. It is true if any of the four free-weight types appears in
     * resolvedEquipment(equipment), which is called again for each check.
     */
    private val FitnessProfile.hasFreeWeights: Boolean
        get() = AvailableEquipment.DUMBBELLS in resolvedEquipment(equipment) ||
            AvailableEquipment.BARBELL in resolvedEquipment(equipment) ||
            AvailableEquipment.EZ_BAR in resolvedEquipment(equipment) ||
            AvailableEquipment.KETTLEBELL in resolvedEquipment(equipment)

    /**
     * Includes hasFreeWeights, so any free weight also counts as press equipment.
     */
    private val FitnessProfile.hasPressEquipment: Boolean
        get() = hasFreeWeights ||
            AvailableEquipment.BENCH_OR_MACHINE in resolvedEquipment(equipment) ||
            AvailableEquipment.CABLE_MACHINE in resolvedEquipment(equipment) ||
            AvailableEquipment.SMITH_MACHINE in resolvedEquipment(equipment)

}
