/*
 * Checks the validation rules of the nutrition, health and fitness model types. Each test builds
 * values that must construct without error, and invalid ones that must throw
 * IllegalArgumentException through rejects. Most cases sit exactly on a bound, so moving a limit
 * by half a unit breaks a test. It also checks how GYM equipment resolves to concrete pieces, and
 * how a custom food converts into a food-log input.
 */
package com.torvalia.app.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelRulesTest {
    /**
     * Only IllegalArgumentException counts. A constructor that throws another type, or throws
     * nothing, fails the test.
     */
    private fun rejects(block: () -> Unit) {
        assertThrows(IllegalArgumentException::class.java) { block() }
    }

    /**
     * A valid food with every macro in range, so each case differs from it only in the protein
     * passed in.
     */
    private fun food(proteinGrams: Double = 10.0) = CustomFood(
        name = "stew",
        serving = "1 bowl",
        caloriesKcal = 350,
        proteinGrams = proteinGrams,
        carbohydratesGrams = 40.0,
        fatGrams = 12.0,
    )

    @Test
    fun macroValidatorsAcceptTheBoundsAndRejectOutOfRange() {
        // Both protein limits are inclusive: 0.0 and 1000.0 construct, while 1000.5 throws. NaN
        // must be rejected as well, even though every comparison with NaN is false.
        food(proteinGrams = 0.0)
        food(proteinGrams = 1000.0)
        rejects { food(proteinGrams = 1000.5) }
        rejects { food(proteinGrams = -1.0) }
        rejects { food(proteinGrams = Double.NaN) }
        // A food-log entry allows 2000 g, twice the custom-food limit. 2000.1 throws, and so does
        // an entry given only its timestamp.
        NutritionEntry(loggedAtEpochMs = 1L, proteinGrams = 2000.0)
        rejects { NutritionEntry(loggedAtEpochMs = 1L, proteinGrams = 2000.1) }
        rejects { NutritionEntry(loggedAtEpochMs = 1L) }
    }

    @Test
    fun nutritionTargetBoundsMustBeOrdered() {
        // A minimum equal to the target is allowed. These throw: a minimum above the target, a
        // target above its maximum, a minimum above its maximum, and a 2500 g protein target on
        // its own.
        NutritionTargets(caloriesKcal = 2200, caloriesMinKcal = 2200, caloriesMaxKcal = 2400, updatedAtEpochMs = 1L)
        NutritionTargets(proteinMinGrams = 120.0, proteinMaxGrams = 160.0, updatedAtEpochMs = 1L)
        rejects { NutritionTargets(caloriesKcal = 2200, caloriesMinKcal = 2300, updatedAtEpochMs = 1L) }
        rejects { NutritionTargets(proteinGrams = 170.0, proteinMaxGrams = 160.0, updatedAtEpochMs = 1L) }
        rejects { NutritionTargets(fatMinGrams = 90.0, fatMaxGrams = 60.0, updatedAtEpochMs = 1L) }
        rejects { NutritionTargets(proteinGrams = 2500.0, updatedAtEpochMs = 1L) }
    }

    @Test
    fun healthRecordsCheckLabelsDatesAndTimes() {
        // Times must be zero-padded HH:mm: 08:00 and 23:59 pass, 8:00 does not. A blank name, and
        // a record built without timesOfDay, also throw.
        MedicineRecord(name = "Metformin", strength = "500 mg", dose = "1 tablet", timesOfDay = listOf("08:00", "20:00"))
        rejects { MedicineRecord(name = "Metformin", strength = "500 mg", dose = "1 tablet", timesOfDay = listOf("8:00")) }
        rejects { MedicineRecord(name = " ", strength = "500 mg", dose = "1 tablet", timesOfDay = listOf("08:00")) }
        rejects { MedicineRecord(name = "Metformin", strength = "500 mg", dose = "1 tablet") }
        MedicineDoseEvent(
            medicineId = "m1", scheduledDateEpochDay = 20_000L, scheduledTime = "23:59", status = MedicineDoseStatus.entries.first(),
            medicineName = "Metformin", medicineStrength = "500 mg", medicineDose = "1 tablet",
        )
        // A negative epoch day is rejected even when the scheduled time is null.
        rejects {
            MedicineDoseEvent(
                medicineId = "m1", scheduledDateEpochDay = -1L, scheduledTime = null, status = MedicineDoseStatus.entries.first(),
                medicineName = "Metformin", medicineStrength = "500 mg", medicineDose = "1 tablet",
            )
        }
        // An answer of 41 characters is over the allowed length.
        rejects { DailyHealthCheckIn(dateEpochDay = 20_000L, sleepQuality = "good", energy = "x".repeat(41), soreness = "low") }
    }

    @Test
    fun fitnessProfileValidatesItsRanges() {
        val profile = FitnessProfile(
            goal = FitnessGoal.STRENGTH,
            experience = TrainingExperience.BEGINNER,
            trainingDays = setOf(WorkoutDay.entries.first()),
            equipment = setOf(AvailableEquipment.GYM),
            heightCm = 180.0,
            weightKg = 80.0,
            ageYears = 30,
        )
        // Each copy changes one field of a valid profile, so the exception can only come from that
        // field: no training days, age 12, height 251 cm, or 13 custom equipment entries.
        rejects { profile.copy(trainingDays = emptySet()) }
        rejects { profile.copy(ageYears = 12) }
        rejects { profile.copy(heightCm = 251.0) }
        rejects { profile.copy(customEquipment = List(13) { "band $it" }) }
        // GYM stands for every concrete piece, without bodyweight or user-defined equipment.
        val resolved = resolvedEquipment(profile.equipment)
        assertTrue(AvailableEquipment.DUMBBELLS in resolved && AvailableEquipment.GYM !in resolved)
        assertTrue(AvailableEquipment.BODYWEIGHT !in resolved && AvailableEquipment.USER_DEFINED !in resolved)
    }

    @Test
    fun customFoodBecomesAFoodLogInputWithItsNutrition() {
        // toInput carries over the name, calories and fiber, and marks the input as MANUAL.
        val input = food().copy(fiberGrams = 6.0, tags = listOf("home")).toInput()
        assertEquals("stew", input.name)
        assertEquals(350, input.caloriesKcal)
        assertEquals(6.0, input.fiberGrams, 0.0)
        assertEquals(FoodEntrySource.MANUAL, input.source)
    }
}
