/*
 * Checks the built-in free workout plans. The starter plan must have an exact Monday routine.
 * Every plan must have an id that is unique and findable, at least one scheduled day, and items of
 * two sets with positive reps.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.WorkoutDay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FreeWorkoutPlansTest {
    @Test
    fun starterPlanGivesThreeScheduledDaysOfTwoSetItems() {
        val plan = FreeWorkoutPlans.find("starter_3_day")!!
        assertEquals(3, plan.scheduledDayCount)
        // Monday must hold squat, incline push-up and glute bridge in that order, with 8, 8 and 10
        // reps.
        assertEquals(listOf(ExerciseType.SQUAT, ExerciseType.INCLINE_PUSH_UP, ExerciseType.GLUTE_BRIDGE),
            plan.program.routineFor(WorkoutDay.MONDAY).map { it.exercise })
        assertEquals(listOf(8, 8, 10), plan.program.routineFor(WorkoutDay.MONDAY).map { it.reps })
        assertTrue(plan.program.routines.values.flatten().all { it.sets == 2 })
    }

    @Test
    fun everyPlanIsFindableByItsOwnIdAndHasAScheduledDay() {
        // Ids are unique when collecting them into a set loses no entries.
        assertEquals(FreeWorkoutPlans.all.size, FreeWorkoutPlans.all.map { it.id }.toSet().size)
        FreeWorkoutPlans.all.forEach { plan ->
            assertEquals(plan, FreeWorkoutPlans.find(plan.id))
            assertTrue(plan.id, plan.scheduledDayCount > 0)
            assertTrue(plan.id, plan.program.routines.values.flatten().all { it.reps > 0 && it.sets == 2 })
        }
        // find matches ids case-sensitively, so the upper-case form of a known id returns null.
        assertNull(FreeWorkoutPlans.find("STARTER_3_DAY"))
    }
}
