/*
 * Converts the assistant's profile, food and routine-history contexts into org.json trees, and
 * rebuilds an AiAssistantToolContext's stored strings into one prompt object. Nullable values are
 * written as JSONObject.NULL, because org.json's put removes the key when given null; this keeps
 * every key present. Lists become JSONArray instances, and nested lists become arrays of objects.
 */
package com.torvalia.app.data

import org.json.JSONArray
import org.json.JSONObject

internal fun AiAssistantProfileContext.toToolJson(): JSONObject = JSONObject()
    .put("goal", goal)
    .put("experience", experience)
    .put("trainingDays", JSONArray(trainingDays))
    .put("equipment", JSONArray(equipment))
    .put("targetWeightKg", targetWeightKg ?: JSONObject.NULL)

internal fun AiAssistantFoodContext.toToolJson(): JSONObject {
    // The local foods array shadows the foods property, so the loop must read the property through
    // this.foods; the bare name now means the empty local array.
    val foods = JSONArray()
    // Nutrient values are written as given, while the logging time, catalog id, meal slot and
    // portion fields fall back to JSONObject.NULL when missing.
    this.foods.forEach { food ->
        foods.put(
            JSONObject()
                .put("name", food.name)
                .put("serving", food.serving)
                .put("caloriesKcal", food.caloriesKcal)
                .put("proteinGrams", food.proteinGrams)
                .put("carbohydratesGrams", food.carbohydratesGrams)
                .put("fatGrams", food.fatGrams)
                .put("creatineGrams", food.creatineGrams)
                .put("loggedAtEpochMs", food.loggedAtEpochMs ?: JSONObject.NULL)
                .put("catalogFoodId", food.catalogFoodId ?: JSONObject.NULL)
                .put("portionGrams", food.portionGrams ?: JSONObject.NULL)
                .put("mealSlot", food.mealSlot ?: JSONObject.NULL)
                .put("portionConfidence", food.portionConfidence ?: JSONObject.NULL)
                .put("portionBasis", food.portionBasis ?: JSONObject.NULL)
                .put("assumptions", JSONArray(food.assumptions))
                .put("source", food.source)
                .put("fiberGrams", food.fiberGrams)
                .put("sugarGrams", food.sugarGrams)
                .put("saturatedFatGrams", food.saturatedFatGrams)
                .put("cholesterolMilligrams", food.cholesterolMilligrams)
                .put("sodiumMilligrams", food.sodiumMilligrams)
                .put("potassiumMilligrams", food.potassiumMilligrams)
                .put("calciumMilligrams", food.calciumMilligrams)
                .put("ironMilligrams", food.ironMilligrams)
                .put("vitaminAMicrograms", food.vitaminAMicrograms)
                .put("vitaminCMilligrams", food.vitaminCMilligrams)
                .put("vitaminDMicrograms", food.vitaminDMicrograms)
                .put("vitaminB12Micrograms", food.vitaminB12Micrograms)
        )
    }
    val plannedMeals = JSONArray()
    // This has the same shadowing as foods. Here calories and macros are optional, so a planned
    // meal without an estimate shows them as null.
    this.plannedMeals.forEach { meal ->
        plannedMeals.put(
            JSONObject()
                .put("id", meal.id)
                .put("slot", meal.slot)
                .put("name", meal.name)
                .put("portion", meal.portion)
                .put("portionGrams", meal.portionGrams ?: JSONObject.NULL)
                .put("caloriesKcal", meal.caloriesKcal ?: JSONObject.NULL)
                .put("proteinGrams", meal.proteinGrams ?: JSONObject.NULL)
                .put("carbohydratesGrams", meal.carbohydratesGrams ?: JSONObject.NULL)
                .put("fatGrams", meal.fatGrams ?: JSONObject.NULL)
                .put("notes", meal.notes)
        )
    }
    // Day totals sit beside both arrays, and completedMealIds is copied into a JSONArray
    // unchanged.
    return JSONObject()
        .put("dayStartEpochMs", dayStartEpochMs)
        .put("waterMilliliters", waterMilliliters)
        .put("creatineGrams", creatineGrams)
        .put("foods", foods)
        .put("plannedMeals", plannedMeals)
        .put("completedMealIds", JSONArray(completedMealIds))
}

internal fun AiAssistantRoutineHistoryContext.toToolJson(): JSONObject {
    // Each routine day becomes a dayId plus an exercises array of exerciseId, sets and reps
    // objects.
    val days = JSONArray()
    routineDays.forEach { day ->
        val exercises = JSONArray()
        day.exercises.forEach { exercise ->
            exercises.put(
                JSONObject()
                    .put("exerciseId", exercise.exerciseId)
                    .put("sets", exercise.sets)
                    .put("reps", exercise.reps)
            )
        }
        days.put(JSONObject().put("dayId", day.dayId).put("exercises", exercises))
    }
    // Recent workouts stay flat, with one object per workout holding planned versus logged sets
    // and completion state.
    val workouts = JSONArray()
    recentWorkouts.forEach { workout ->
        workouts.put(
            JSONObject()
                .put("dayId", workout.dayId)
                .put("completedAtEpochMs", workout.completedAtEpochMs)
                .put("plannedSets", workout.plannedSets)
                .put("loggedSets", workout.loggedSets)
                .put("completedReps", workout.completedReps)
                .put("isCompleted", workout.isCompleted)
        )
    }
    return JSONObject()
        .put("selectedDayId", selectedDayId)
        .put("routineDays", days)
        .put("recentWorkouts", workouts)
}

/**
 * Each stored string is parsed on its own, so a malformed field appears as null while the rest
 * still parses. Profile and Health Connect also become null when absent.
 */
internal fun AiAssistantToolContext.toPromptJson(): JSONObject {
    val todayPlans = JSONObject()
    // A plan whose JSON fails to parse still appears under its map key, with a null value.
    todayPlansJson.forEach { (key, json) ->
        todayPlans.put(key, parseAssistantJsonOrNull(json))
    }
    return JSONObject()
        .put("profile", profileJson?.let(::parseAssistantJsonOrNull) ?: JSONObject.NULL)
        .put("todayPlans", todayPlans)
        .put("recentWorkouts", parseAssistantJsonOrNull(recentWorkoutsJson))
        .put("progress", parseAssistantJsonOrNull(progressJson))
        .put("foodToday", parseAssistantJsonOrNull(foodTodayJson))
        .put("journal", parseAssistantJsonOrNull(journalJson))
        .put("healthConnect", healthConnectJson?.let(::parseAssistantJsonOrNull) ?: JSONObject.NULL)
        .put("exerciseDetails", JSONObject().also { details ->
            exerciseDetailsJson.forEach { (key, json) -> details.put(key, parseAssistantJsonOrNull(json)) }
        })
        .put("settings", parseAssistantJsonOrNull(settingsJson))
}

/**
 * Picks JSONArray when the first non-blank character is '[' and JSONObject otherwise. Any parse
 * exception yields JSONObject.NULL, so " [1,2]" gives an array and "5" gives null.
 */
private fun parseAssistantJsonOrNull(value: String): Any =
    runCatching { if (value.trimStart().startsWith("[")) JSONArray(value) else JSONObject(value) }
        .getOrElse { JSONObject.NULL }
