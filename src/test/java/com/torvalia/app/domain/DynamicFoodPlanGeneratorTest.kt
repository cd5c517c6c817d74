/*
 * Checks DynamicFoodPlanGenerator.generate and isStale against a fixed muscle-gain profile, the
 * starter_3_day workout program and the first free food style. Targets are built per weekday:
 * WorkoutDayClassifier gives each program day a type, and NutritionTargetResolver turns that type
 * into a daily target. The targets go with an in-memory food catalog into the generator. The tests
 * check the shape of the generated week, its shopping list and id, that the plan goes stale when
 * the program changes, and that mismatched targets and a too-small catalog fail with different
 * exception types.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.AvailableEquipment
import com.torvalia.app.model.DailyNutritionTarget
import com.torvalia.app.model.FitnessGoal
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.FoodPreference
import com.torvalia.app.model.LocalFood
import com.torvalia.app.model.MealTimeSlot
import com.torvalia.app.model.ProfileGender
import com.torvalia.app.model.TrainingExperience
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutDay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class DynamicFoodPlanGeneratorTest {
    /**
     * Shared fixed inputs. The same profile feeds both NutritionTargetResolver and the generator,
     * so the targets and the plan describe the same person.
     */
    private val profile = FitnessProfile(
        goal = FitnessGoal.MUSCLE_GAIN,
        experience = TrainingExperience.BEGINNER,
        trainingDays = setOf(WorkoutDay.MONDAY, WorkoutDay.WEDNESDAY, WorkoutDay.FRIDAY),
        equipment = setOf(AvailableEquipment.BODYWEIGHT),
        gender = ProfileGender.MALE,
        heightCm = 178.0,
        weightKg = 80.0,
        ageYears = 30,
    )
    /**
     * The !! runs while each test instance is built, so every test fails with a null-pointer error
     * if find stops returning a plan for starter_3_day.
     */
    private val program = FreeWorkoutPlans.find("starter_3_day")!!.program
    private val style = FreeFoodPlans.all.first()

    // Values per 100 g for every food the default meal templates use.
    private val catalog = listOf(
        food("oats", "grain", 380.0, 13.0, 67.0, 7.0),
        food("greek_yogurt", "dairy", 97.0, 9.0, 4.0, 5.0),
        food("banana", "fruit", 89.0, 1.1, 23.0, 0.3),
        food("egg_whole", "protein", 143.0, 12.6, 0.7, 9.5),
        food("egg_white", "protein", 52.0, 11.0, 0.7, 0.2),
        food("whole_wheat_bread", "grain", 250.0, 12.0, 41.0, 3.5),
        food("tomato", "vegetable", 18.0, 0.9, 3.9, 0.2),
        food("chicken_breast", "protein", 165.0, 31.0, 0.0, 3.6),
        food("brown_rice_cooked", "grain", 112.0, 2.3, 23.5, 0.8),
        food("mixed_vegetables", "vegetable", 65.0, 2.9, 13.0, 0.3),
        food("olive_oil", "fat", 884.0, 0.0, 0.0, 100.0),
        food("lentils_cooked", "legume", 116.0, 9.0, 20.0, 0.4),
        food("salmon", "protein", 208.0, 20.0, 0.0, 13.0),
        food("potato_boiled", "vegetable", 87.0, 1.9, 20.0, 0.1),
        food("spinach", "vegetable", 23.0, 2.9, 3.6, 0.4),
        food("tuna_canned_water", "protein", 116.0, 26.0, 0.0, 1.0),
        food("cottage_cheese", "dairy", 98.0, 11.0, 3.4, 4.3),
        food("apple", "fruit", 52.0, 0.3, 14.0, 0.2),
        food("almonds", "fat", 579.0, 21.0, 22.0, 50.0),
    )

    /**
     * Builds a catalog entry from per-100 g macros. The display name is the id with underscores
     * turned into spaces, and nameFa is set to the id itself, so a test only has to supply the
     * numbers.
     */
    private fun food(id: String, category: String, kcal: Double, protein: Double, carbs: Double, fat: Double) =
        LocalFood(
            id = id,
            name = id.replace('_', ' '),
            nameFa = id,
            category = category,
            caloriesKcalPer100g = kcal,
            proteinGramsPer100g = protein,
            carbohydratesGramsPer100g = carbs,
            fatGramsPer100g = fat,
        )

    /**
     * Produces one target for every day in WorkoutDayClassifier.persianWeekOrder. getValue throws
     * if the classifier gives no type for a day. The assertTrue fails the test if the resolver
     * reports that no plan can be generated for that day type.
     */
    private fun targets(forProgram: WeeklyProgram): Map<WorkoutDay, DailyNutritionTarget> {
        val dayTypes = WorkoutDayClassifier.typesByDay(forProgram)
        return WorkoutDayClassifier.persianWeekOrder.associateWith { day ->
            val resolution = NutritionTargetResolver.resolve(null, profile, dayTypes.getValue(day), style.rules)
            assertTrue(resolution.canGeneratePlan)
            requireNotNull(resolution.target)
        }
    }

    /**
     * Defaults to the full catalog. The fixed week start date and generation timestamp keep the
     * plan id the same on every run.
     */
    private fun generate(targets: Map<WorkoutDay, DailyNutritionTarget>, foods: List<LocalFood> = catalog) =
        DynamicFoodPlanGenerator.generate(
            profile = profile,
            weeklyProgram = program,
            style = style.style,
            targets = targets,
            preferences = FoodPreference(),
            catalog = foods,
            weekStartDate = LocalDate.of(2026, 3, 4),
            generatedAtEpochMs = 1_772_600_000_000L,
        )

    @Test
    fun buildsAWeekOfMealsForTheProfileAndProgram() {
        val plan = generate(targets(program))
        assertEquals(7, plan.days.size)
        // Day ids must follow persianWeekOrder exactly, compared through each day's stableId.
        assertEquals(WorkoutDayClassifier.persianWeekOrder.map { it.stableId }, plan.days.map { it.dayId })
        plan.days.forEach { day ->
            assertEquals(MealTimeSlot.entries, day.meals.map { it.slot })
            assertTrue(day.meals.all { (it.caloriesKcal ?: 0) > 0 })
        }
        assertTrue(plan.shoppingList.isNotEmpty())
        // Each shopping item must name a food id from the catalog and ask for at least one
        // portion.
        assertTrue(plan.shoppingList.all { item -> catalog.any { it.id == item.foodId } && item.estimatedPortions >= 1 })
        // The week always starts on the Saturday on or before the given date.
        assertEquals("local_dynamic_2026-02-28_${style.style.stableId}", plan.id)
        // A plan checked against the same program it was built from must not be stale.
        assertFalse(DynamicFoodPlanGenerator.isStale(plan, program))
    }

    @Test
    fun aChangedWorkoutProgramMakesThePlanStale() {
        val plan = generate(targets(program))
        // Picks the first free plan whose program differs from the starter one. first throws
        // NoSuchElementException if every plan has the same program.
        val changed = FreeWorkoutPlans.all.first { it.program != program }.program
        assertTrue(DynamicFoodPlanGenerator.isStale(plan, changed))
    }

    @Test
    fun targetsForAnotherProgramOrAnIncompleteCatalogAreRejected() {
        // Targets resolved for a default WeeklyProgram are passed in with the starter program, and
        // generate is expected to reject that pairing with IllegalArgumentException. A catalog
        // that is too small instead fails with IllegalStateException.
        val restWeek = targets(WeeklyProgram())
        assertThrows(IllegalArgumentException::class.java) { generate(restWeek) }
        // No template is complete with oats alone, so no slot can be filled.
        assertThrows(IllegalStateException::class.java) { generate(targets(program), catalog.take(1)) }
    }
}
