/*
 * Checks that a stored weekly food plan survives a save and reload, and that its stored inputs
 * decide staleness. A plan is built by hand with generation metadata taken from a workout program.
 * This lets the generator's staleness check compare that metadata against the current program. A
 * missing file, or one holding only a schema version, loads as null.
 */
package com.torvalia.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.torvalia.app.domain.DynamicFoodPlanGenerator
import com.torvalia.app.domain.FoodPlanFingerprint
import com.torvalia.app.domain.WorkoutDayClassifier
import com.torvalia.app.model.DailyNutritionTarget
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.FoodPlanDay
import com.torvalia.app.model.FoodPlanGenerationMetadata
import com.torvalia.app.model.FoodPlanSource
import com.torvalia.app.model.FoodPlanStyle
import com.torvalia.app.model.MealTimeSlot
import com.torvalia.app.model.PlannedMeal
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WeeklyFoodPlan
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutDay
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeeklyFoodPlanStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The program trains only on Monday, with one squat item.
     */
    private val program = WeeklyProgram().withRoutine(WorkoutDay.MONDAY, listOf(RoutineItem(exercise = ExerciseType.SQUAT)))

    /**
     * Builds a locally generated plan whose metadata is tied to the given program: the program's
     * fingerprint, its day types and one target per day.
     */
    private fun localPlanFor(program: WeeklyProgram): WeeklyFoodPlan {
        // Day types are re-keyed from WorkoutDay to each day's stableId string, the form the
        // metadata maps use.
        val dayTypes = WorkoutDayClassifier.typesByDay(program).mapKeys { (day, _) -> day.stableId }
        // Every day gets the same fixed target numbers, and only the day type differs between
        // days.
        val targets = dayTypes.mapValues { (_, type) -> DailyNutritionTarget(type, 2_200, 150.0, 250.0, 70.0, 2_500) }
        return WeeklyFoodPlan(
            title = "Balanced week",
            description = "Generated on the phone",
            source = FoodPlanSource.LOCAL_DYNAMIC,
            days = listOf(
                FoodPlanDay(
                    dayId = "monday",
                    label = "Monday",
                    meals = listOf(PlannedMeal(slot = MealTimeSlot.LUNCH, name = "Rice and chicken", portion = "1 plate", caloriesKcal = 650)),
                ),
            ),
            generationMetadata = FoodPlanGenerationMetadata(
                generatorVersion = "local-1",
                generatedAtEpochMs = 1_760_000_000_000L,
                style = FoodPlanStyle.BALANCED,
                inputFingerprint = FoodPlanFingerprint.forProgram(program),
                dayTypes = dayTypes,
                dailyTargets = targets,
                catalogVersion = "2026-11",
            ),
        )
    }

    @Test
    fun savedPlanLoadsBackAndGoesStaleWhenTheWorkoutPlanChanges() {
        val plan = localPlanFor(program)

        WeeklyFoodPlanStore(context).save(plan)
        val loaded = WeeklyFoodPlanStore(context).load()!!

        assertEquals(plan, loaded)
        // The program is the same one that was fingerprinted, so the plan is current.
        assertFalse(DynamicFoodPlanGenerator.isStale(loaded, program))
        // Adding a Thursday squat makes the program differ from the one the plan was built from,
        // and isStale must report it.
        val changed = program.withRoutine(WorkoutDay.THURSDAY, listOf(RoutineItem(exercise = ExerciseType.SQUAT)))
        assertTrue(DynamicFoodPlanGenerator.isStale(loaded, changed))
    }

    @Test
    fun missingOrDamagedFileGivesNoPlan() {
        val store = WeeklyFoodPlanStore(context)
        assertNull(store.load())

        store.save(localPlanFor(program))
        // Overwrites the saved file with a document that has a schema version but no plan fields.
        File(context.noBackupFilesDir, "pose_gym_food_plan/weekly_food_plan_v1.json").writeText("{\"schemaVersion\":1}")

        // The incomplete document loads as no plan rather than throwing.
        assertNull(store.load())
    }
}
