/*
 * Holds optional nutrition targets for calories, protein, carbohydrates, fat and water, each with
 * optional min and max bounds, plus a share policy and an update timestamp. The init block
 * validates every instance when it is built, and a failed require throws IllegalArgumentException.
 * Because copy() on a data class runs init too, every copied instance must pass the same checks.
 */
package com.torvalia.app.model

data class NutritionTargets(
    val caloriesKcal: Int? = null,
    val proteinGrams: Double? = null,
    val carbohydratesGrams: Double? = null,
    val fatGrams: Double? = null,
    val updatedAtEpochMs: Long,
    val sharing: SharePolicy = SharePolicy(),
    val waterMilliliters: Int? = null,
    val caloriesMinKcal: Int? = null,
    val caloriesMaxKcal: Int? = null,
    val proteinMinGrams: Double? = null,
    val proteinMaxGrams: Double? = null,
    val carbohydratesMinGrams: Double? = null,
    val carbohydratesMaxGrams: Double? = null,
    val fatMinGrams: Double? = null,
    val fatMaxGrams: Double? = null,
    val waterMinMilliliters: Int? = null,
    val waterMaxMilliliters: Int? = null
) {
    init {
        // The timestamp must be strictly positive, so 0 is rejected.
        require(updatedAtEpochMs > 0)
        caloriesKcal?.let {
            // The range is inclusive, so 20000 passes and 20001 throws; a null target skips the
            // check.
            require(it in 0..20000)
        }
        proteinGrams.requireValidMacro()
        carbohydratesGrams.requireValidMacro()
        fatGrams.requireValidMacro()
        waterMilliliters?.let {
            require(it in 0..MAX_WATER_MILLILITERS)
        }
        caloriesMinKcal?.let {
            require(it in 0..20000)
        }
        caloriesMaxKcal?.let {
            require(it in 0..20000)
        }
        // The calorie bounds become Doubles so they can go through the macro helper with a 20000.0
        // argument; a null bound stays null through the safe call.
        caloriesMinKcal?.toDouble().requireValidMacro(20000.0)
        caloriesMaxKcal?.toDouble().requireValidMacro(20000.0)
        proteinMinGrams.requireValidMacro()
        proteinMaxGrams.requireValidMacro()
        carbohydratesMinGrams.requireValidMacro()
        carbohydratesMaxGrams.requireValidMacro()
        fatMinGrams.requireValidMacro()
        fatMaxGrams.requireValidMacro()
        waterMinMilliliters?.let {
            require(it in 0..MAX_WATER_MILLILITERS)
        }
        waterMaxMilliliters?.let {
            require(it in 0..MAX_WATER_MILLILITERS)
        }
        // Each nutrient hands its min, target and max to requireOrdered, only after every single
        // value has passed its range check above.
        caloriesMinKcal.requireOrdered(caloriesKcal, caloriesMaxKcal)
        proteinMinGrams.requireOrdered(proteinGrams, proteinMaxGrams)
        carbohydratesMinGrams.requireOrdered(carbohydratesGrams, carbohydratesMaxGrams)
        fatMinGrams.requireOrdered(fatGrams, fatMaxGrams)
        waterMinMilliliters.requireOrdered(waterMilliliters, waterMaxMilliliters)
        // At least one target or bound must be set.
        require(
            listOf(
                caloriesKcal,
                proteinGrams,
                carbohydratesGrams,
                fatGrams,
                waterMilliliters,
                caloriesMinKcal,
                caloriesMaxKcal,
                proteinMinGrams,
                proteinMaxGrams,
                carbohydratesMinGrams,
                carbohydratesMaxGrams,
                fatMinGrams,
                fatMaxGrams,
                waterMinMilliliters,
                waterMaxMilliliters
            ).any { it != null }
        )
    }

    companion object {
        /**
         * This one cap limits the water target and both water bounds.
         */
        const val MAX_WATER_MILLILITERS = 20000
    }
}
