/*
 * Checks FoodWaterStore's JSON file in three ways. A full round trip of food and water entries
 * must compare equal. A truncated write must recover through its .bak copy. An unparsable file, or
 * one with a higher schemaVersion, must load as an empty FoodWaterLog instead of throwing.
 */
package com.torvalia.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.torvalia.app.model.FoodEntrySource
import com.torvalia.app.model.FoodLogEntry
import com.torvalia.app.model.FoodWaterLog
import com.torvalia.app.model.MealTimeSlot
import com.torvalia.app.model.WaterLogEntry
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FoodWaterStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A fixed epoch time keeps the entries equal across runs.
     */
    private val now = 1_760_000_000_000L

    @Test
    fun foodEntryAndFourGlassesOfWaterAreLogged() {
        val eggs = FoodLogEntry(
            loggedAtEpochMs = now,
            name = "Boiled eggs",
            serving = "2 eggs",
            caloriesKcal = 155,
            proteinGrams = 12.6,
            carbohydratesGrams = 1.1,
            fatGrams = 10.6,
            source = FoodEntrySource.LOCAL_CATALOG,
            catalogFoodId = "egg_boiled",
            portionGrams = 100.0,
            mealSlot = MealTimeSlot.BREAKFAST,
        )
        // Glasses are kept newest first.
        val water = (3 downTo 0).map { WaterLogEntry(loggedAtEpochMs = now + it * 3_600_000L, milliliters = 250) }
        // Tea leaves the optional fields at their defaults, so the defaults must round-trip too.
        val tea = FoodLogEntry(loggedAtEpochMs = now, name = "Tea", serving = "1 cup", caloriesKcal = 2, proteinGrams = 0.0, carbohydratesGrams = 0.5, fatGrams = 0.0)
        val log = FoodWaterLog(foodEntries = listOf(eggs, tea), waterEntries = water)

        FoodWaterStore(context).save(log)
        val loaded = FoodWaterStore(context).load()

        assertEquals(log, loaded)
        // Four glasses of 250 ml, logged from now+3h down to now, sum to 1,000 ml.
        assertEquals(1_000, loaded.waterEntries.sumOf { it.milliliters })
    }

    @Test
    fun aSaveCutOffBesideItsBackupLoadsTheBackup() {
        val tea = FoodLogEntry(loggedAtEpochMs = now, name = "Tea", serving = "1 cup", caloriesKcal = 2, proteinGrams = 0.0, carbohydratesGrams = 0.5, fatGrams = 0.0)
        val log = FoodWaterLog(foodEntries = listOf(tea))
        FoodWaterStore(context).save(log)
        val file = File(context.noBackupFilesDir, "pose_gym_food_water/food_water_v1.json")
        // An older platform's AtomicFile keeps the last good log as .bak while it writes.
        file.copyTo(File("${file.path}.bak"))
        // The truncated JSON looks like an interrupted write.
        file.writeText("{\"schemaVersion\": 1, \"foodEn")

        // Load falls back to the .bak file and returns the log that was saved before.
        assertEquals(log, FoodWaterStore(context).load())
    }

    @Test
    fun unreadableOrNewerFileLoadsAsEmptyLog() {
        val file = File(context.noBackupFilesDir, "pose_gym_food_water/food_water_v1.json")
        // Nothing has been saved yet in this test, so the directory is created by hand.
        file.parentFile!!.mkdirs()

        // Malformed JSON loads as an empty log.
        file.writeText("{not json")
        assertEquals(FoodWaterLog(), FoodWaterStore(context).load())

        // schemaVersion 99 loads as empty even though its water entry is well formed.
        file.writeText("""{"schemaVersion": 99, "waterEntries": [{"id": "w", "loggedAtEpochMs": $now, "milliliters": 250}]}""")
        assertEquals(FoodWaterLog(), FoodWaterStore(context).load())
    }
}
