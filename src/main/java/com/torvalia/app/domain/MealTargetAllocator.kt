/*
 * Splits a day's calorie and macronutrient targets across the meal slots and returns one
 * MealNutritionTarget per MealTimeSlot entry. allocate asks sharesFor for per-slot fractions that
 * depend on the day type, optionally shifted toward the workout meal for carbohydrates. It then
 * passes each nutrient total to allocateInt or allocateDecimal. Those round every slot but the
 * last and give the last slot the remainder, so the slots add back up to the daily total.
 * allocateByDay repeats this for each day in a map.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.DailyMealTargetAllocation
import com.torvalia.app.model.DailyNutritionTarget
import com.torvalia.app.model.MealNutritionTarget
import com.torvalia.app.model.MealTimeSlot
import com.torvalia.app.model.WorkoutDayType
import kotlin.math.roundToInt

object MealTargetAllocator {
    /**
     * The order of this list decides which slot is last, and that slot absorbs the rounding
     * remainders in allocateInt, allocateDecimal and shiftToward.
     */
    private val slots = MealTimeSlot.entries

    fun allocate(
        dailyTarget: DailyNutritionTarget,
        workoutMealSlot: MealTimeSlot? = null
    ): DailyMealTargetAllocation {
        val shares = sharesFor(
            dayType = dailyTarget.dayType,
            workoutMealSlot = workoutMealSlot
        )
        // getValue in the allocators throws NoSuchElementException if any MealTimeSlot entry is
        // missing from a share map, so every share map must cover all entries.
        val calories = allocateInt(dailyTarget.caloriesKcal, shares.calories)
        val protein = allocateDecimal(dailyTarget.proteinGrams, shares.protein)
        val carbohydrates = allocateDecimal(dailyTarget.carbohydratesGrams, shares.carbohydrates)
        val fat = allocateDecimal(dailyTarget.fatGrams, shares.fat)

        // The focus slot is reported only when dayType.isTrainingDay holds, while sharesFor shifts
        // carbohydrates for every day type other than REST.
        return DailyMealTargetAllocation(
            dailyTarget = dailyTarget,
            meals = slots.associateWith { slot ->
                MealNutritionTarget(
                    slot = slot,
                    caloriesKcal = calories.getValue(slot),
                    proteinGrams = protein.getValue(slot),
                    carbohydratesGrams = carbohydrates.getValue(slot),
                    fatGrams = fat.getValue(slot)
                )
            },
            carbohydrateFocusSlot = workoutMealSlot?.takeIf { dailyTarget.dayType.isTrainingDay }
        )
    }

    fun allocateByDay(
        dailyTargets: Map<String, DailyNutritionTarget>,
        workoutMealSlots: Map<String, MealTimeSlot> = emptyMap()
    ): Map<String, DailyMealTargetAllocation> {
        // Days absent from workoutMealSlots get a null slot, so their carbohydrates keep the
        // unshifted split.
        return dailyTargets.mapValues { (epochDay, target) ->
            allocate(
                dailyTarget = target,
                workoutMealSlot = workoutMealSlots[epochDay]
            )
        }
    }

    private fun sharesFor(
        dayType: WorkoutDayType,
        workoutMealSlot: MealTimeSlot?
    ): MealShares {
        // Rest days use fixed fractions that each sum to 1.0 and ignore workoutMealSlot entirely.
        if (dayType == WorkoutDayType.REST) {
            return MealShares(
                calories = shares(breakfast = 0.30, lunch = 0.30, dinner = 0.30, snack = 0.10),
                protein = shares(breakfast = 0.25, lunch = 0.30, dinner = 0.30, snack = 0.15),
                carbohydrates = shares(breakfast = 0.30, lunch = 0.35, dinner = 0.30, snack = 0.05),
                fat = shares(breakfast = 0.30, lunch = 0.30, dinner = 0.30, snack = 0.10)
            )
        }

        val defaultCarbohydrates = shares(breakfast = 0.20, lunch = 0.35, dinner = 0.25, snack = 0.20)
        val calories = shares(breakfast = 0.25, lunch = 0.30, dinner = 0.25, snack = 0.20)
        val protein = shares(breakfast = 0.25, lunch = 0.30, dinner = 0.25, snack = 0.20)
        // For example, with LUNCH as the workout slot, LUNCH rises from 0.35 to 0.45 and the
        // others fall to about 0.169, 0.212 and 0.169, still summing to 1.0.
        val carbohydrates = workoutMealSlot?.let {
            shiftToward(defaultCarbohydrates, it, additionalShare = 0.10)
        } ?: defaultCarbohydrates
        val fat = shares(breakfast = 0.25, lunch = 0.25, dinner = 0.30, snack = 0.20)

        return MealShares(
            calories = calories,
            protein = protein,
            carbohydrates = carbohydrates,
            fat = fat
        )
    }

    private fun shares(
        breakfast: Double,
        lunch: Double,
        dinner: Double,
        snack: Double
    ): Map<MealTimeSlot, Double> = linkedMapOf(
        MealTimeSlot.BREAKFAST to breakfast,
        MealTimeSlot.LUNCH to lunch,
        MealTimeSlot.DINNER to dinner,
        MealTimeSlot.SNACK to snack
    )

    private fun shiftToward(
        base: Map<MealTimeSlot, Double>,
        focusSlot: MealTimeSlot,
        additionalShare: Double
    ): Map<MealTimeSlot, Double> {
        // Each other slot gives up a part of additionalShare in proportion to its own share of
        // otherTotal, so together they lose exactly additionalShare.
        val otherTotal = 1.0 - base.getValue(focusSlot)
        val shifted = base.mapValues { (slot, share) ->
            if (slot == focusSlot) {
                share + additionalShare
            } else {
                share - additionalShare * share / otherTotal
            }
        }
        val lastSlot = slots.last()
        // The floating-point sum can miss 1.0 by a tiny amount, so the difference goes to the last
        // slot, which may also be the focus slot.
        val adjustment = 1.0 - shifted.values.sum()
        return shifted.toMutableMap().apply {
            this[lastSlot] = getValue(lastSlot) + adjustment
        }
    }

    private fun allocateInt(total: Int, shares: Map<MealTimeSlot, Double>): Map<MealTimeSlot, Int> {
        var allocated = 0
        val result = linkedMapOf<MealTimeSlot, Int>()
        for (slot in slots.dropLast(1)) {
            // roundToInt rounds halves upward, so each slot can be off by up to 0.5 before the
            // remainder step.
            val value = (total * shares.getValue(slot)).roundToInt()
            result[slot] = value
            allocated += value
        }
        // For example, with a total of 1001 and three non-final shares of 0.30, each rounds to
        // 300, and the final slot takes 101.
        result[slots.last()] = total - allocated
        return result
    }

    private fun allocateDecimal(
        total: Double,
        shares: Map<MealTimeSlot, Double>
    ): Map<MealTimeSlot, Double> {
        var allocated = 0.0
        val result = linkedMapOf<MealTimeSlot, Double>()
        for (slot in slots.dropLast(1)) {
            // For example, a total of 73.0 with three shares of 0.30 gives 21.9 each, and the
            // final slot gets 73.0 - 65.7 = 7.3.
            val value = roundedToTenth(total * shares.getValue(slot))
            result[slot] = value
            allocated += value
        }
        // The remainder is rounded as well, so if the total has finer precision than a tenth, the
        // slots match it only to the nearest tenth.
        result[slots.last()] = roundedToTenth(total - allocated)
        return result
    }

    /**
     * roundToInt throws IllegalArgumentException for NaN, so a NaN total fails the allocation.
     */
    private fun roundedToTenth(value: Double): Double = (value * 10.0).roundToInt() / 10.0

    /**
     * Holds one slot-to-fraction map per nutrient, chosen together by sharesFor.
     */
    private data class MealShares(
        val calories: Map<MealTimeSlot, Double>,
        val protein: Map<MealTimeSlot, Double>,
        val carbohydrates: Map<MealTimeSlot, Double>,
        val fat: Map<MealTimeSlot, Double>
    )
}
