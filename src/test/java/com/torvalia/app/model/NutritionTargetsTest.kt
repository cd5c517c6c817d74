package com.torvalia.app.model

import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NutritionTargetsTest {
    @Test
    fun boundsMustBeOrdered() {
        NutritionTargets(caloriesKcal = 2200, caloriesMinKcal = 2000, caloriesMaxKcal = 2400, updatedAtEpochMs = 1L)
        assertThrows(IllegalArgumentException::class.java) {
            NutritionTargets(caloriesKcal = 2200, caloriesMinKcal = 2300, updatedAtEpochMs = 1L)
        }
    }
}
