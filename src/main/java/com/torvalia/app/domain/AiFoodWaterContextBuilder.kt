/*
 * Turns a food and water log into per-day totals for the seven days ending with the day that
 * contains nowEpochMs, plus the lowercased profile goal and experience names, all packed into an
 * AiFoodWaterRequest. Day windows are found by stepping back calendar days in the given time zone
 * from the start of the window that NutritionDayWindow.containing returns.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.FoodLogEntry
import com.torvalia.app.model.FoodWaterLog
import com.torvalia.app.model.WaterLogEntry
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.roundToInt

object AiFoodWaterContextBuilder {
    fun build(
        log: FoodWaterLog,
        profile: FitnessProfile?,
        nowEpochMs: Long,
        timeZone: TimeZone = TimeZone.getDefault(),
    ): AiFoodWaterRequest {
        val today = NutritionDayWindow.containing(nowEpochMs, timeZone)
        // Offsets run 6 down to 0, so the list is oldest first and its last element is today;
        // offset 2, for example, gives the window starting two calendar days before today's start.
        val recentDays = (6 downTo 0).map { offset ->
            val start = Calendar.getInstance(timeZone).apply {
                timeInMillis = today.startEpochMs
                // Adding calendar days keeps local wall-clock time across daylight-saving changes,
                // so a window may span 23 or 25 hours rather than a fixed 24.
                add(Calendar.DAY_OF_YEAR, -offset)
            }
            val end = (start.clone() as Calendar).apply {
                add(Calendar.DAY_OF_YEAR, 1)
            }
            aggregate(log, start.timeInMillis, end.timeInMillis)
        }

        // today is the same object as the last entry of recentDays, not a separately computed
        // total.
        return AiFoodWaterRequest(
            profileGoal = profile?.goal?.name?.lowercase(),
            profileExperience = profile?.experience?.name?.lowercase(),
            today = recentDays.last(),
            recentDays = recentDays,
        )
    }

    private fun aggregate(
        log: FoodWaterLog,
        startEpochMs: Long,
        endExclusiveEpochMs: Long,
    ): AiFoodWaterDay {
        // The half-open range means an entry logged exactly at the next day's start counts only
        // toward that next day.
        val foods = log.foodEntries.filter {
            it.loggedAtEpochMs in startEpochMs until endExclusiveEpochMs
        }
        val water = log.waterEntries.filter {
            it.loggedAtEpochMs in startEpochMs until endExclusiveEpochMs
        }
        return AiFoodWaterDay(
            dayStartEpochMs = startEpochMs,
            foodEntryCount = foods.size,
            caloriesKcal = foods.sumOf(FoodLogEntry::caloriesKcal),
            proteinGrams = foods.sumOf(FoodLogEntry::proteinGrams).oneDecimal(),
            carbohydratesGrams = foods.sumOf(FoodLogEntry::carbohydratesGrams).oneDecimal(),
            fatGrams = foods.sumOf(FoodLogEntry::fatGrams).oneDecimal(),
            creatineGrams = foods.sumOf(FoodLogEntry::creatineGrams).oneDecimal(),
            waterMilliliters = water.sumOf(WaterLogEntry::milliliters),
        )
    }

    /**
     * Rounds to one decimal place: 12.34 becomes 123.4, then 123, then 12.3.
     */
    private fun Double.oneDecimal(): Double = (this * 10).roundToInt() / 10.0
}
