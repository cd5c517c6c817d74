/*
 * Reads the bundled food catalog JSON from the app assets and returns a versioned snapshot in
 * which every food carries a capped list of alternative food ids. load parses the file and decodes
 * each entry through decodeFood, which uses getStringArray and toNumberMap to read optional fields
 * leniently. It then hands the full list to addDeterministicAlternatives, which needs every food
 * decoded first so it can look up ids and compare candidates. Nothing is cached, so each load call
 * reopens and reparses the asset.
 */
package com.torvalia.app.data

import android.content.Context
import com.torvalia.app.model.FoodBudgetTier
import com.torvalia.app.model.FoodDiet
import com.torvalia.app.model.LocalFood
import com.torvalia.app.model.MealTimeSlot
import org.json.JSONObject
import kotlin.math.abs

class FoodCatalogStore(context: Context) {
    /**
     * Taken from the application context, so holding the store does not keep the passed-in context
     * alive.
     */
    private val assets = context.applicationContext.assets

    fun load(): FoodCatalogSnapshot {
        // use closes the reader even when parsing throws; a missing asset or malformed JSON
        // surfaces as an exception from load.
        val root = assets.open(FILE_NAME).bufferedReader(Charsets.UTF_8).use {
            JSONObject(it.readText())
        }
        // catalogVersion and foods are required; getString and getJSONArray throw when either is
        // absent.
        val catalogVersion = root.getString("catalogVersion").trim()
        val foodsArray = root.getJSONArray("foods")
        val foods = (0 until foodsArray.length()).map { index -> decodeFood(foodsArray.getJSONObject(index)) }
        return FoodCatalogSnapshot(
            version = catalogVersion,
            foods = addDeterministicAlternatives(foods)
        )
    }

    private fun decodeFood(value: JSONObject): LocalFood {
        val nutrients = value.getJSONObject("nutrientsPer100g")
        val serving = value.getJSONObject("normalServing")
        // Diet ids that fromStableId does not recognise are dropped; if none remain or the array
        // is missing, the food falls back to omnivore only.
        val diets = getStringArray(value, "dietTags")
            .mapNotNull(FoodDiet::fromStableId)
            .toSet()
            .ifEmpty { setOf(FoodDiet.OMNIVORE) }
        val allergens = getStringArray(value, "allergens").toSet()
        // The empty fallback here widens to every meal slot, so a food without usable slots can be
        // offered at any meal.
        val mealSlots = getStringArray(value, "mealSlots")
            .mapNotNull(MealTimeSlot::fromStableId)
            .toSet()
            .ifEmpty { MealTimeSlot.entries.toSet() }
        // id, the names, category, the four macro values and serving grams throw if missing;
        // fiber, sugar and sodium default to 0.0, preparation time to 0 and the budget tier to
        // FLEXIBLE.
        return LocalFood(
            id = value.getString("id"),
            name = value.getString("name"),
            nameFa = value.getString("nameFa"),
            category = value.getString("category"),
            caloriesKcalPer100g = nutrients.getDouble("caloriesKcal"),
            proteinGramsPer100g = nutrients.getDouble("proteinGrams"),
            carbohydratesGramsPer100g = nutrients.getDouble("carbohydratesGrams"),
            fatGramsPer100g = nutrients.getDouble("fatGrams"),
            fiberGramsPer100g = nutrients.optDouble("fiberGrams", 0.0),
            sugarGramsPer100g = nutrients.optDouble("sugarGrams", 0.0),
            sodiumMilligramsPer100g = nutrients.optDouble("sodiumMilligrams", 0.0),
            compatibleDiets = diets,
            allergenIds = allergens,
            mealSlots = mealSlots,
            typicalPortionGrams = serving.getDouble("grams"),
            typicalPortionLabelFa = serving.optString("labelFa").trim(),
            alternativeFoodIds = getStringArray(value, "alternativeIds").toSet(),
            budgetTier = FoodBudgetTier.fromStableId(value.optString("budgetLevel")) ?: FoodBudgetTier.FLEXIBLE,
            preparationMinutes = value.optInt("preparationMinutes", 0),
            aminoAcidsGramsPer100g = value.optJSONObject("aminoAcidsGramsPer100g").toNumberMap(),
            micronutrientsPer100g = value.optJSONObject("micronutrientsPer100g").toNumberMap()
        )
    }

    /**
     * Values that are not finite numbers, such as text or NaN, are skipped, so such a key is
     * simply absent from the map.
     */
    private fun JSONObject?.toNumberMap(): Map<String, Double> {
        if (this == null) return emptyMap()
        return buildMap {
            keys().forEach { key ->
                val amount = optDouble(key, Double.NaN)
                if (amount.isFinite()) {
                    put(key, amount)
                }
            }
        }
    }

    private fun getStringArray(value: JSONObject, key: String): List<String> {
        val array = value.optJSONArray(key) ?: return emptyList()
        // Entries are trimmed and blanks dropped, so [" a ", ""] becomes ["a"].
        return (0 until array.length()).map { index -> array.optString(index).trim() }.filter(String::isNotBlank)
    }

    // Known explicit alternatives come first, then similar foods sharing a diet and a meal slot.
    private fun addDeterministicAlternatives(foods: List<LocalFood>): List<LocalFood> {
        // Used to drop explicit ids that are self-references or absent from the catalog; with a
        // duplicated id only its presence matters here.
        val foodsById = foods.associateBy { it.id }
        return foods.map { food ->
            val explicitAlternatives = food.alternativeFoodIds
                .asSequence()
                .filter { it != food.id && foodsById.containsKey(it) }
                .toList()
            // Candidates must share at least one diet and one meal slot; among same-category foods
            // with equal tag overlap, a 120 kcal food ranks a 100 kcal candidate before a 150 kcal
            // one (difference 20 vs 30), with id as the final tie-break.
            val inferredAlternatives = foods.asSequence()
                .filter { candidate ->
                    candidate.id != food.id &&
                        candidate.compatibleDiets.intersect(food.compatibleDiets).isNotEmpty() &&
                        candidate.mealSlots.intersect(food.mealSlots).isNotEmpty()
                }
                .sortedWith(
                    compareByDescending<LocalFood> { it.category == food.category }
                        .thenByDescending { candidate -> candidate.tags.intersect(food.tags).size }
                        .thenBy { abs(it.caloriesKcalPer100g - food.caloriesKcalPer100g) }
                        .thenBy { abs(it.proteinGramsPer100g - food.proteinGramsPer100g) }
                        .thenBy { it.id }
                )
                .map { it.id }
                .toList()
            // toSet keeps insertion order; e.g. 3 explicit and 10 inferred ids with one overlap
            // give 12 distinct ids, of which the first 8 are kept.
            food.copy(
                alternativeFoodIds = (explicitAlternatives + inferredAlternatives)
                    .distinct()
                    .take(MAX_ALTERNATIVES)
                    .toSet()
            )
        }
    }

    companion object {
        private const val FILE_NAME = "food_catalog.json"
        private const val MAX_ALTERNATIVES = 8
    }
}
